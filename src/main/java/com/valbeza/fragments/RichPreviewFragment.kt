/*
 * Shows four link previews in one screen. The layout is inflated first. Once the view exists, each
 * of four RichLinkView widgets gets one hard-coded URL through setLink, and the widget fetches and
 * renders the preview. The fragment takes no arguments and keeps no state of its own.
 */
package com.valbeza.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.valbeza.R
import io.github.ponnamkarthik.richlinkpreview.RichLinkView
import io.github.ponnamkarthik.richlinkpreview.ViewListener

class RichPreviewFragment : Fragment() {

    companion object {
        /**
         * Builds the fragment with an empty argument bundle. Nothing here reads it, so this and
         * the plain constructor give the same fragment.
         */
        fun newInstance(): RichPreviewFragment {
            val args = bundleOf()

            val fragment = RichPreviewFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_rich_preview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs in onViewCreated rather than in onCreateView because requireView() throws
        // until onCreateView has returned a view. The four widgets below follow the same pattern,
        // and only the view id and URL differ.
        requireView().findViewById<RichLinkView>(R.id.richLinkView1).setLink(
            "https://www.inn.co.il/News/News.aspx/420783", object :
                ViewListener {
                override fun onSuccess(status: Boolean) {

                }

                override fun onError(e: Exception) {

                }

            }
        )
        requireView().findViewById<RichLinkView>(R.id.richLinkView2).setLink(
            "https://rotter.net/forum/scoops1/590838.shtml", object :
                ViewListener {
                override fun onSuccess(status: Boolean) {

                }

                override fun onError(e: Exception) {

                }

            }
        )
        requireView().findViewById<RichLinkView>(R.id.richLinkView3).setLink(
            "https://www.calcalist.co.il/local/articles/0,7340,L-3775530,00.html", object :
                ViewListener {
                override fun onSuccess(status: Boolean) {

                }

                override fun onError(e: Exception) {

                }

            }
        )
        requireView().findViewById<RichLinkView>(R.id.richLinkView4).setLink(
            "https://www.kikar.co.il/339877.html", object :
                ViewListener {
                override fun onSuccess(status: Boolean) {

                }

                override fun onError(e: Exception) {

                }

            }
        )
    }


}
