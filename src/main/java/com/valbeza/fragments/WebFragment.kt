/*
 * Shows one web page inside the app, with an ad banner above or below it. newInstance puts the URL
 * into the fragment arguments, onCreate reads it back into mUrl, and onViewCreated configures the
 * WebView, attaches the clients and then loads that URL. The WebViewClient shows a progress bar
 * while a page loads and keeps every followed link inside the same view. The fragment's options
 * menu is emptied, so this screen shows none of its items.
 */
package com.valbeza.fragments

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.valbeza.R

class WebFragment : Fragment() {

    /**
     * Filled in onCreate, which runs before onViewCreated reads it to load the page.
     */
    private var mUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu below would never be invoked for this fragment.
        setHasOptionsMenu(true)
        // If no URL argument was stored, the null result becomes the four-letter text "null"
        // through Kotlin's nullable toString, not an empty string.
        mUrl = arguments?.getString(URL).toString()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_web, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Loads a banner into the view with id adView, so the layout must contain one.
        val adRequest = AdRequest.Builder().build()
        view.findViewById<AdView>(R.id.adView).loadAd(adRequest)

        // Every setting looks the WebView up again by id; a change to the view id must be made on
        // each of these lines.
        requireView().findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.webView).settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        requireView().findViewById<WebView>(R.id.webView).settings.setSupportZoom(true);
        requireView().findViewById<WebView>(R.id.webView).settings.setBuiltInZoomControls(true);
        requireView().findViewById<WebView>(R.id.webView).settings.setDisplayZoomControls(false);
        requireView().findViewById<WebView>(R.id.webView).settings.setTextZoom(100);
        requireView().findViewById<WebView>(R.id.webView).settings.setBlockNetworkImage(false);
        requireView().findViewById<WebView>(R.id.webView).settings.setLoadsImagesAutomatically(true);
        // The safeBrowsingEnabled property exists only from API 26 (O), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) requireView().findViewById<WebView>(R.id.webView).settings.safeBrowsingEnabled = true;
        // Together with loadWithOverviewMode, pages are laid out at their declared viewport width
        // and first shown zoomed out to fit the screen.
        requireView().findViewById<WebView>(R.id.webView).settings.useWideViewPort = true;
        requireView().findViewById<WebView>(R.id.webView).settings.loadWithOverviewMode = true;
        requireView().findViewById<WebView>(R.id.webView).settings.javaScriptCanOpenWindowsAutomatically = true;
        requireView().findViewById<WebView>(R.id.webView).settings.mediaPlaybackRequiresUserGesture = false;
        requireView().findViewById<WebView>(R.id.webView).settings.domStorageEnabled = true;
        requireView().findViewById<WebView>(R.id.webView).settings.setSupportMultipleWindows(false);
        requireView().findViewById<WebView>(R.id.webView).settings.allowContentAccess = true;
        requireView().findViewById<WebView>(R.id.webView).settings.setGeolocationEnabled(true);
        // File URLs and file-system access are both turned off, while content provider URLs stay
        // allowed on the line above.
        requireView().findViewById<WebView>(R.id.webView).settings.allowUniversalAccessFromFileURLs = false;
        requireView().findViewById<WebView>(R.id.webView).settings.allowFileAccess = false;

        requireView().findViewById<WebView>(R.id.webView).fitsSystemWindows = true;

        requireView().findViewById<WebView>(R.id.webView).setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // The client is set before loadUrl below, so the first page load already toggles the
        // progress bar.
        requireView().findViewById<WebView>(R.id.webView).webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                // findViewById returns null when the layout has no view with this id, and in that
                // case the bar is skipped.
                if (requireView().findViewById<ProgressBar>(R.id.webProgress) != null) {
                    requireView().findViewById<ProgressBar>(R.id.webProgress).visibility = View.VISIBLE
                }
            }

            override fun onPageFinished(view: WebView, url: String) {
                if (requireView().findViewById<ProgressBar>(R.id.webProgress) != null) {
                    requireView().findViewById<ProgressBar>(R.id.webProgress).visibility = View.GONE
                }
            }

            // Loading the URL here and returning true keeps each link navigation in this WebView
            // instead of handing it to another app.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                view?.loadUrl(url)
                return true
            }
        }
        // No callbacks are overridden, so the base WebChromeClient behaviour applies.
        requireView().findViewById<WebView>(R.id.webView).webChromeClient = object : WebChromeClient() {

        }
        // Runs last, after all settings and clients are in place.
        requireView().findViewById<WebView>(R.id.webView).loadUrl(mUrl)

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Removes whatever items the menu holds when this callback runs.
        menu.clear()
    }

    companion object {

        /**
         * Bundle key shared by newInstance, which writes the URL, and onCreate, which reads it.
         */
        private const val URL = "url"

        fun newInstance(url: String) = WebFragment().apply {
            arguments = bundleOf(
                    URL to  url
            )
        }
    }
}
