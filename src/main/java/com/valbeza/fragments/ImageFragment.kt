/*
 * Shows one image full screen with pinch, pan, double-tap and rotation gestures, plus a banner ad,
 * and closes when the user pulls it away. newInstance stores the image source and a source name in
 * the arguments, onCreate reads them back, and onViewCreated hands them to Glide, which draws the
 * image into the gesture view with a logo from Utils.getLogo as placeholder. A finished pull
 * reaches onDismissed, which pops the activity's back stack so the previous screen shows again.
 */
package com.valbeza.fragments

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.alexvasilkov.gestures.GestureControllerForPager
import com.alexvasilkov.gestures.Settings
import com.alexvasilkov.gestures.views.GestureImageView
import com.bumptech.glide.Glide
import com.github.evlero.pulltodismiss.PullDismissLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.valbeza.R
import com.valbeza.Utils

@Suppress("DEPRECATION")
class ImageFragment : Fragment(), PullDismissLayout.Listener {

    private var screenCenterX = 0.0
    private var screenCenterY = 0.0
    private var xCoOrdinate = 0f
    private var yCoOrdinate = 0f
    private var alpha = 0
    /**
     * The string Glide loads as the image; mSrcName only picks the placeholder logo through
     * Utils.getLogo.
     */
    private var mSrc: String = ""
    private var mSrcName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Kotlin's toString on a null String? gives the text "null", so without arguments both
        // fields hold "null" rather than staying empty.
        mSrc = arguments?.getString(SRC).toString()
        mSrcName = arguments?.getString(SRC_NAME).toString()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registering this fragment as listener is what routes a completed pull to onDismissed;
        // alpha animation is switched on for the drag as well.
        requireView().findViewById<PullDismissLayout>(R.id.pull_dismiss_layout)
            .setListener(this)
        requireView().findViewById<PullDismissLayout>(R.id.pull_dismiss_layout).setAnimateAlpha(
            true)
        view.findViewById<AdView>(R.id.adView)
            .loadAd(AdRequest.Builder().build())
        // The placeholder logo, chosen from mSrcName, is shown in the gesture view until the image
        // from mSrc has loaded.
        Glide.with(requireContext()).load(mSrc).placeholder(Utils.getLogo(mSrcName))
            .into(requireView().findViewById<GestureImageView>(R.id.bigImage))
        val controller: GestureControllerForPager =
            requireView().findViewById<GestureImageView>(R.id.bigImage).controller
        // Each setter returns the same Settings object, so the chain configures it in place: zoom
        // tops out at 2 with an overzoom factor of 2, rotation is allowed but restricted,
        // overscroll is zero in both directions, and the image is fitted inside the view and
        // centred.
        controller.settings.setMaxZoom(2.0f).setDoubleTapZoom(-1f).setPanEnabled(true)
            .setZoomEnabled(true)
            .setDoubleTapEnabled(true).setRotationEnabled(true)
            .setRestrictRotation(true).setOverscrollDistance(0f, 0f)
            .setOverzoomFactor(2f).setFillViewport(true).setFitMethod(Settings.Fit.INSIDE)
            .setGravity(Gravity.CENTER)

    }

    // options menu override: clears all items
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        menu.clear()
    }

    /**
     * Return status bar height
     */
    private val statusBarHeight: Int
        get() {
            // getIdentifier returns 0 when the platform has no dimen of that name, so the height
            // falls back to 0 pixels instead of reading with an invalid id.
            val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
            var result = 0
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId)
            }
            return result
        }

    override fun onShouldInterceptTouchEvent(): Boolean {
        return false
    }

    override fun onDismissed() {
        // If the fragment is no longer attached, activity is null and nothing is popped.
        activity?.supportFragmentManager?.popBackStackImmediate()
    }

    companion object {
        private const val SRC = "src"
        private const val SRC_NAME = "srcName"
        /**
         * The keys written here are the ones onCreate reads; arguments set this way are kept by
         * the framework when the fragment is recreated.
         */
        fun newInstance(src: String, srcName: String): ImageFragment {
            val fragment = ImageFragment()
            fragment.arguments = bundleOf(SRC to src, SRC_NAME to srcName)
            return fragment
        }
    }
}
