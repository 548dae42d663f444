// Stand-in for RichLinkView of the rich link preview library (io.github.ponnamkarthik.richlinkpreview),
// written for this project from its callers: a layout view that shows a link's title and description.
package io.github.ponnamkarthik.richlinkpreview

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

class RichLinkView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private val titleView = TextView(context)
    private val descriptionView = TextView(context)

    init {
        orientation = VERTICAL
        addView(titleView)
        addView(descriptionView)
    }

    /**
     * Fetches the link's preview as RichPreview does, shows it, then tells the listener.
     */
    fun setLink(url: String, viewListener: ViewListener) {
        RichPreview(object : ResponseListener {
            override fun onData(metaData: MetaData) {
                // Only the title and description are shown, unlike the library's view, which also
                // shows the preview image and the link's URL.
                titleView.text = metaData.title
                descriptionView.text = metaData.description
                viewListener.onSuccess(true)
            }

            override fun onError(e: Exception) {
                viewListener.onError(e)
            }
        }).getPreview(url)
    }
}
