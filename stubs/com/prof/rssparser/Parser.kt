// Stand-in for Parser of the RSS parser library (com.prof.rssparser), written for this project
// from its callers: reads an RSS feed with jsoup and hands its items to OnTaskCompleted.
package com.prof.rssparser

import android.os.Handler
import android.os.Looper
import org.jsoup.Jsoup
import org.jsoup.nodes.Element

class Parser {
    private var onComplete: OnTaskCompleted? = null

    fun onFinish(onComplete: OnTaskCompleted) {
        this.onComplete = onComplete
    }

    /**
     * Fetches and parses the feed on a new thread, from any thread; the result or the failure
     * reaches the OnTaskCompleted on the main thread.
     */
    fun execute(url: String) {
        val mainHandler = Handler(Looper.getMainLooper())
        Thread {
            try {
                val articles = readFeed(url)
                mainHandler.post { onComplete?.onTaskCompleted(articles) }
            } catch (e: Exception) {
                mainHandler.post { onComplete?.onError(e) }
            }
        }.start()
    }

    private fun readFeed(url: String): MutableList<Article> {
        val doc = Jsoup.connect(url).parser(org.jsoup.parser.Parser.xmlParser()).get()
        // Only these four tags are read; the library's parser also fills other Article fields.
        return doc.select("item").map { item ->
            Article().apply {
                title = item.textOf("title")
                link = item.textOf("link")
                description = item.textOf("description")
                pubDate = item.textOf("pubDate")
            }
        }.toMutableList()
    }

    private fun Element.textOf(tag: String): String? = selectFirst(tag)?.text()
}
