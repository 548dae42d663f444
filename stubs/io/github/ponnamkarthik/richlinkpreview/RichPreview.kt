// Stand-in for RichPreview of the rich link preview library (io.github.ponnamkarthik.richlinkpreview),
// written for this project from its callers: reads a page's title and meta tags with jsoup.
package io.github.ponnamkarthik.richlinkpreview

import android.os.Handler
import android.os.Looper
import org.jsoup.Jsoup

class RichPreview(private val responseListener: ResponseListener) {

    /**
     * Fetches the page on a new thread; its MetaData, or the failure, reaches the listener on the
     * main thread.
     */
    fun getPreview(url: String) {
        val mainHandler = Handler(Looper.getMainLooper())
        Thread {
            try {
                val metaData = readMetaData(url)
                mainHandler.post { responseListener.onData(metaData) }
            } catch (e: Exception) {
                mainHandler.post { responseListener.onError(e) }
            }
        }.start()
    }

    // og: tags first, then the page's own <title> and description; links are made absolute.
    private fun readMetaData(url: String): MetaData {
        val doc = Jsoup.connect(url).get()
        val metaData = MetaData()
        metaData.title = doc.select("meta[property=og:title]").attr("content").ifEmpty { doc.title() }
        metaData.description = doc.select("meta[property=og:description]").attr("content")
            .ifEmpty { doc.select("meta[name=description]").attr("content") }
        metaData.imageurl = doc.select("meta[property=og:image]").attr("abs:content")
        metaData.favicon = doc.select("link[rel~=icon]").attr("abs:href")
        // Unlike the library, which also fills in the page URL and site name, only these four
        // fields are set here.
        return metaData
    }
}
