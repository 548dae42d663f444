/*
 * Stores rows in Room, then starts MainActivity with an empty feed, so the list shows only those
 * rows. Each test clicks views in the list's or the pager's view holders and then checks the
 * started intents, the fragments found by tag, the row alpha and the isRead value in Room. The
 * companion helpers lay out a RecyclerView so a given position has a bound holder, serve a small
 * PNG for every image URL, and read the URL loaded by the WebView in the web fragment. Back
 * presses pop the image and web fragments, so a test can open several screens in turn.
 */
package com.valbeza

import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.valbeza.activities.MainActivity
import com.valbeza.adapters.BigViewHolder
import com.valbeza.adapters.NewsAdapter
import com.valbeza.adapters.NormalViewHolder
import com.valbeza.adapters.PageViewHolder
import com.valbeza.adapters.SmallViewHolder
import com.valbeza.fragments.NewsPageFragment
import com.valbeza.models.BaseNewsModel
import com.valbeza.models.BigNewsModel
import com.valbeza.models.NewsModel
import com.valbeza.roomDatabase.NewsDatabase
import com.valbeza.roomDatabase.NewsEntity
import okhttp3.mockwebserver.MockResponse
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Jobs 6 and 16: row and page actions on rows stored in Room; the menu's version item. */
class PageActionsTest : AppTest() {
    private val now = System.currentTimeMillis()
    /**
     * An 11-character phrase repeated 25 times gives 275 characters. That is above the 200 that
     * RulesTest shows a big row needs.
     */
    private val long = "תיאור ארוך ".repeat(25)

    /** Job 6: long press shares the link, "mark as read" dims and stores, the image and a big row open their screens. */
    @Test
    fun rowActionsShareMarkReadAndOpenImageAndWeb() {
        // Sixty rows a minute apart: the one at minute 00 is a normal row, at least one is big.
        val activity = startWithRows((0 until 60).map { row(it, long) })
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("60 rows") { (list.adapter as NewsAdapter).items.size == 60 }
        val items = (list.adapter as NewsAdapter).items
        // Scrolls to the first normal row, so its holder is bound before it is clicked.
        val normal = holder(list, items.indexOfFirst { it is NewsModel }) as NormalViewHolder
        val link = normal.newsModel!!.link

        // performLongClick returns true only when a listener handled it. The handler starts a
        // chooser that wraps an ACTION_SEND carrying the row's link.
        assertTrue(normal.layout.performLongClick())
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(link, send.getStringExtra(Intent.EXTRA_TEXT))

        // Alpha drops to 0.2 at once, while the isRead write reaches Room asynchronously, so that
        // part is polled.
        normal.secondLayout.performClick()
        assertEquals(0.2f, normal.layout.alpha)
        waitFor("isRead stored") { stored().first { it.link == link }.isRead }

        // The thumbnail opens imageFrag. Back pops it, so the tag no longer resolves.
        normal.thumbnail.performClick()
        waitFor("image screen") { activity.supportFragmentManager.findFragmentByTag("imageFrag")?.isVisible == true }
        activity.onBackPressed()
        waitFor("image closed") { activity.supportFragmentManager.findFragmentByTag("imageFrag") == null }

        val big = holder(list, items.indexOfFirst { it is BigNewsModel }) as BigViewHolder
        // A big row opens the web fragment on its own link directly.
        big.layout.performClick()
        assertEquals(big.newsModel!!.link, webShown(activity))
    }

    /** Job 6 in the pager that a tapped row opens: share, image, "read more" and "mark as read". */
    @Test
    fun pageReadMoreImageShareAndMarkRead() {
        val activity = startWithRows((0 until 3).map { row(it, "קצר") })
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("3 rows") { (list.adapter as NewsAdapter).items.size == 3 }
        (holder(list, 1) as NormalViewHolder).layout.performClick()
        val fm = activity.supportFragmentManager
        waitFor("pager") { fm.findFragmentByTag("NewsPageFragment")?.isVisible == true }
        val pager = fm.findFragmentByTag("NewsPageFragment")!!.requireView().findViewById<RecyclerView>(R.id.pageRecyclerView)
        waitFor("pager rows") { pager.adapter!!.itemCount == 3 }
        val page = holder(pager, 1) as PageViewHolder
        assertEquals("כותרת 1", page.title.text.toString())
        // a newer item comes in above: the page's buttons still act on its own item
        (fm.findFragmentByTag("NewsPageFragment") as NewsPageFragment)
            .addNew(BaseNewsModel("new", "Ynet", "חדש", "https://www.ynet.co.il/a/new", "d", now + 60_000, "", "", false))

        page.share.performClick()
        val send = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://www.ynet.co.il/a/1", send.getStringExtra(Intent.EXTRA_TEXT))

        page.image.performClick()
        waitFor("image screen") { fm.findFragmentByTag("imageFrag")?.isVisible == true }
        activity.onBackPressed()
        waitFor("image closed") { fm.findFragmentByTag("imageFrag") == null }

        page.readMore.performClick()
        assertEquals("https://www.ynet.co.il/a/1", webShown(activity))
        activity.onBackPressed()
        waitFor("web closed") { fm.findFragmentByTag("webFrag") == null }

        // Marking the page read also stops "read more" from responding.
        page.secondLayout.performClick()
        assertEquals(0.2f, page.layout.alpha)
        assertEquals(false, page.readMore.isClickable)
        waitFor("isRead stored") { stored().first { it.id == "id1" }.isRead }
    }

    /** A row stored as read shows dimmed and does not open; "mark as unread" restores it in the list and in Room. */
    @Test
    fun readRowIsDimmedUntilMarkedUnread() {
        // A row with an empty image becomes a SmallViewHolder, per the row-type rules in
        // RulesTest.
        val activity = startWithRows(listOf(row(0, "קצר", read = true).apply { image = "" }))
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("row") { (list.adapter as NewsAdapter).items.size == 1 }
        val small = holder(list, 0) as SmallViewHolder
        assertEquals(0.2f, small.layout.alpha)
        // A read row ignores the click: no link is recorded and no pager fragment is added.
        small.layout.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("", activity.linkOfItemClicked)
        assertNull(activity.supportFragmentManager.findFragmentByTag("NewsPageFragment"))

        // A second press toggles the row back, restoring alpha 1 and clearing isRead in Room.
        small.secondLayout.performClick()
        assertEquals(1f, small.layout.alpha)
        waitFor("isRead cleared") { !stored().single().isRead }
    }

    /** Job 16: the menu's version item shows the manifest's versionName. */
    @Test
    fun versionItemShowsVersionName() {
        val activity = startWithRows(emptyList())
        // Rebuilding the menu and idling the looper is needed before the toolbar's menu items can
        // be read.
        activity.invalidateOptionsMenu()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val toolbar = activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar)
        assertEquals("גרסה: 1.0", toolbar.menu.findItem(R.id.version_item).title.toString())
    }

    /**
     * The minute sets the id, title, link and image path, and makes the row that many minutes old.
     * Row 0 is therefore the newest.
     */
    private fun row(minute: Int, description: String, read: Boolean = false) = NewsEntity(
        "id$minute", "Ynet", "כותרת $minute", "https://www.ynet.co.il/a/$minute", description,
        now - minute * 60_000L, "https://www.ynet.co.il/img/$minute.png", "", read
    )

    /** Stores [rows] in Room, then starts MainActivity with Ynet checked and its feed empty. */
    private fun startWithRows(rows: List<NewsEntity>): MainActivity {
        // Rows are inserted off the main thread and joined, so they are in Room before the
        // activity queries them.
        Thread { rows.forEach { NewsDatabase(app).newsDao().insert(it) } }.apply { start(); join() }
        checkSources("Ynet")
        serve("http://www.ynet.co.il/Integration/StoryRss2.xml", rss(), "application/rss+xml")
        // Each non-empty image URL gets a PNG response, keyed without its scheme, so image loading
        // finds a body.
        for (it in rows) if (it.image!!.isNotEmpty()) web[it.image!!.substringAfter("://")] = png()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    companion object {
        /**
         * Flag 0 is Base64.DEFAULT. The decoded bytes are served as an image/png body.
         */
        fun png(): MockResponse = MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(
            android.util.Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", 0)))

        /** Scrolls [list] to [position] and returns its row. */
        fun holder(list: RecyclerView, position: Int): RecyclerView.ViewHolder {
            // Scrolling alone binds nothing. The exact measure and layout make the RecyclerView
            // bind the row at position, so the !! fails if that row is not laid out.
            list.scrollToPosition(position)
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1000, 2000)
            return list.findViewHolderForAdapterPosition(position)!!
        }

        /** The URL that the visible WebFragment's WebView loaded. */
        fun webShown(activity: FragmentActivity): String? {
            val fm = activity.supportFragmentManager
            // Idling runs the pending fragment transaction, so the web fragment is attached before
            // the visibility assertion.
            shadowOf(android.os.Looper.getMainLooper()).idle()
            assertTrue(fm.findFragmentByTag("webFrag")!!.isVisible)
            return shadowOf(fm.findFragmentByTag("webFrag")!!.requireView().findViewById<WebView>(R.id.webView)).lastLoadedUrl
        }
    }
}
