/*
 * Runs MainActivity under Robolectric against served feed and article responses, then checks the
 * adapter's rows, the rows stored in Room and the set of requested URLs. Every response is
 * registered before the activity is built, because setup starts the fetch on its own. Each test
 * waits for the asynchronous fetch by polling a condition, not by waiting a fixed time. The third
 * test also reads the flag that marks a fetch as running, so it can change the served feed only
 * after the first fetch ends.
 */
package com.valbeza

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.appcompat.widget.AppCompatTextView
import com.valbeza.activities.MainActivity
import com.valbeza.adapters.NewsAdapter
import com.valbeza.models.BaseNewsModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** Job 3: checked sources' feeds are read, new items previewed, stored in Room and listed newest first;
 * stored rows show on a later start; pulling the list refreshes it. */
class NewsListTest : AppTest() {
    /**
     * Taken once, so every item's time below is an offset from the same instant.
     */
    private val now = System.currentTimeMillis()

    @Test
    fun feedItemsAreStoredAndListedNewestFirst() {
        checkSources("Ynet")
        // Item ages are 1 hour, 10 minutes and 5 days (5 × 86,400,000 = 432,000,000 ms). The
        // five-day item is outside the fetch window, so its page must never be requested.
        serve("http://www.ynet.co.il/Integration/StoryRss2.xml", rss(
            Triple("older", "https://www.ynet.co.il/a/1", now - 3_600_000),
            Triple("newer", "https://www.ynet.co.il/a/2", now - 600_000),
            Triple("too old", "https://www.ynet.co.il/a/3", now - 5 * 86_400_000L)),
            "application/rss+xml")
        // The rows take their titles from these pages, not from the feed's item titles, as the
        // title assertion below shows.
        serve("https://www.ynet.co.il/a/1", page("ידיעה ישנה", "תיאור 1"))
        serve("https://www.ynet.co.il/a/2", page("ידיעה חדשה", "תיאור 2"))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("two rows") { (list.adapter as NewsAdapter).items.size == 2 }
        val titles = (list.adapter as NewsAdapter).items.map { (it as BaseNewsModel).title }
        // Newest first: the 10-minute-old item comes before the 1-hour-old one.
        assertEquals(listOf("ידיעה חדשה", "ידיעה ישנה"), titles)
        assertEquals(2, stored().size)
        // URLs are recorded without their scheme, so the check uses the bare host and path.
        assertEquals(false, requested.contains("www.ynet.co.il/a/3"))
        // The zero measure specs are UNSPECIFIED, and the fixed layout box makes the RecyclerView
        // create its children, so child 0 is the top row as drawn.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertEquals("ידיעה חדשה", list.getChildAt(0).findViewById<AppCompatTextView>(R.id.title).text)
    }

    @Test
    fun aFeedThatFailsIsSkippedAndTheFetchEnds() {
        // Only the first source's feed is served. The second feed is still requested, as the last
        // assertion checks, but it produces no row.
        checkSources("Ynet", "וואלה")
        serve(YNET_FEED, rss(Triple("ynet", "https://www.ynet.co.il/a/1", now - 600_000)), "application/rss+xml")
        serve("https://www.ynet.co.il/a/1", page("ידיעה", "תיאור"))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("the other source's row and the end of the fetch") {
            // in_progress defaults to true, so a missing preference counts as a fetch still
            // running.
            activity.listTitles() == listOf("ידיעה") && !SharedData.getInstance().getPrefBoolean("in_progress", true)
        }
        assertTrue(WALLA_FEED.substringAfter("://") in requested)
    }

    @Test
    fun storedRowsShowOnALaterStartAndPullingRefreshes() {
        checkSources("Ynet")
        serve(YNET_FEED, rss(), "application/rss+xml")
        storeRows("Ynet", 180, "ידיעה שמורה")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor("stored row") { activity.listTitles() == listOf("ידיעה שמורה") }
        // Waits for the first feed read to finish before the served feed changes, so the refresh
        // below reads the new response.
        waitRunning("feed read") { "www.ynet.co.il/Integration/StoryRss2.xml" in requested &&
            !SharedData.getInstance().getPrefBoolean("in_progress", true) }

        serve(YNET_FEED, rss(Triple("new", "https://www.ynet.co.il/a/9", now - 60_000)), "application/rss+xml")
        serve("https://www.ynet.co.il/a/9", page("ידיעה חדשה", "תיאור"))
        // A pull ends in the spinner's animation, which only a drawn screen runs: the test calls the
        // refresh listener that the list set on its SwipeRefreshLayout.
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_container)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The new item is one minute old, so it lists above the stored row.
        waitRunning("refreshed") { activity.listTitles() == listOf("ידיעה חדשה", "ידיעה שמורה") }
        // Room now holds the stored row plus the refreshed item.
        assertEquals(2, stored().size)
    }
}
