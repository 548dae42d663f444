package com.valbeza

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valbeza.activities.MainActivity
import com.valbeza.adapters.NewsAdapter
import com.valbeza.adapters.SourcesSelectAdapter
import com.valbeza.models.BaseNewsModel
import com.valbeza.models.SourceModel
import com.valbeza.roomDatabase.NewsDatabase
import com.valbeza.roomDatabase.NewsEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

const val YNET_FEED = "http://www.ynet.co.il/Integration/StoryRss2.xml"
const val WALLA_FEED = "http://rss.walla.co.il/feed/1?type=main"

/** Rows already in Room: each title of [source], a minute older than the one before it, starting [from] minutes ago. */
fun AppTest.storeRows(source: String, from: Int, vararg titles: String, image: String = "") {
    val now = System.currentTimeMillis()
    Thread {
        titles.forEachIndexed { i, title ->
            val link = "https://$source.test/$title"
            NewsDatabase(app).newsDao().insert(
                NewsEntity(link, source, title, link, title, now - (from + i) * 60_000L, image, "", false))
        }
    }.apply { start(); join() }
}

fun MainActivity.listTitles(): List<String?> =
    (findViewById<RecyclerView>(R.id.recyclerView).adapter as NewsAdapter).items.map { (it as BaseNewsModel).title }

/** waitFor, with the main looper's clock running, for what the app posts with a delay. */
fun AppTest.waitRunning(what: String, done: () -> Boolean) =
    waitFor(what) { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); done() }

/** Jobs 2, 4, 5 and 7: the first-run source picker, search, opening an item, changing sources from the menu. */
class ListFlowTest : AppTest() {
    private val now = System.currentTimeMillis()

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun idle() = ShadowLooper.idleMainLooper()

    /** Lets a frame pass: the window lays its views out and animations step on. */
    private fun frame() = ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)

    private fun savedChecked(): List<String> =
        Gson().fromJson<List<SourceModel>>(SharedData.getInstance().getPrefString("source_model_list", "[]"),
            object : TypeToken<List<SourceModel>>() {}.type).filter { it.isChecked }.map { it.name }

    private fun pickerGrid(activity: MainActivity): RecyclerView {
        val grid = activity.supportFragmentManager.findFragmentByTag("SelectSourceFragment")!!
            .requireView().findViewById<RecyclerView>(R.id.selectRecyclerView)
        frame()
        return grid
    }

    private fun tapSource(grid: RecyclerView, name: String) {
        val pos = (grid.adapter as SourcesSelectAdapter).items.indexOfFirst { it.name == name }
        grid.scrollToPosition(pos); frame()
        grid.layoutManager!!.findViewByPosition(pos)!!.findViewById<CheckBox>(R.id.select_checkbox).performClick()
    }

    @Test
    fun firstRunPickerRefusesNothingThenSavesAndOpensList() {
        serve(YNET_FEED, rss(Triple("x", "https://www.ynet.co.il/a/1", now - 60_000)), "application/rss+xml")
        serve("https://www.ynet.co.il/a/1", page("ידיעה ראשונה", "תיאור"))
        val activity = start()
        val picker = activity.supportFragmentManager.findFragmentByTag("SelectSourceFragment")!!
        assertTrue(picker.requireView().isShown)
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("NewsListFragment"))
        val grid = pickerGrid(activity)
        assertEquals(14, grid.adapter!!.itemCount)
        assertTrue(grid.childCount > 0)
        for (i in 0 until grid.childCount) {
            assertNotNull(grid.getChildAt(i).findViewById<ImageView>(R.id.select_icon).drawable)
            assertTrue(grid.getChildAt(i).findViewById<CheckBox>(R.id.select_checkbox).isShown)
        }
        val next = picker.requireView().findViewById<View>(R.id.next)
        next.performClick(); idle()
        assertNull(SharedData.getInstance().getPrefString("source_model_list", null))
        assertTrue(picker.isAdded)

        tapSource(grid, "Ynet")
        next.performClick()
        waitFor("picker removed") { activity.supportFragmentManager.findFragmentByTag("SelectSourceFragment") == null }
        assertEquals(listOf("Ynet"), savedChecked())
        waitRunning("list loaded") { activity.listTitles() == listOf("ידיעה ראשונה") }
    }

    @Test
    fun searchFiltersByTitleAndClearButtonEmptiesThenCollapses() {
        checkSources("Ynet")
        serve(YNET_FEED, rss(), "application/rss+xml")
        storeRows("Ynet", 1, "גשם בצפון", "שמש בדרום", "גשם בדרום")
        val activity = start()
        waitFor("stored rows") { activity.listTitles().size == 3 }
        fun tapSearch() {
            shadowOf(activity).clickMenuItem(R.id.action_search)
            ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        }
        val bar = activity.findViewById<View>(R.id.editText_layout)
        tapSearch()
        assertEquals(View.VISIBLE, bar.visibility)
        tapSearch()
        assertEquals(View.GONE, bar.visibility)
        tapSearch()
        assertEquals(View.VISIBLE, bar.visibility)
        val field = activity.findViewById<EditText>(R.id.searchEditText)
        assertTrue(field.hasFocus())

        field.setText("גש")
        assertEquals(3, activity.listTitles().size)
        field.setText("גשם")
        assertEquals(setOf("גשם בצפון", "גשם בדרום"), activity.listTitles().toSet())
        field.setText("")
        waitFor("full list") { activity.listTitles().size == 3 }

        field.setText("שמש")
        assertEquals(listOf("שמש בדרום"), activity.listTitles())
        val clear = activity.findViewById<View>(R.id.clearTextButton)
        clear.performClick()
        assertEquals("", field.text.toString())
        waitFor("full list") { activity.listTitles().size == 3 }
        assertEquals(View.VISIBLE, bar.visibility)
        clear.performClick()
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS)
        assertEquals(View.GONE, bar.visibility)
        assertEquals(3, activity.listTitles().size)
    }

    @Test
    fun rowOpensPagerOfItsSourceAndBackReturnsToTheItemShown() {
        checkSources("Ynet", "וואלה")
        serve(YNET_FEED, rss(), "application/rss+xml")
        serve(WALLA_FEED, rss(), "application/rss+xml")
        val ynet = (0 until 30).map { "y$it" }.toTypedArray()
        storeRows("Ynet", 1, *ynet, image = "https://www.ynet.co.il/img/y.png")
        storeRows("וואלה", 100, "w0")
        val activity = start()
        waitFor("stored rows") { activity.listTitles().size == 31 }
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        frame()
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.item_layout).performClick()
        waitFor("pager") { activity.supportFragmentManager.findFragmentByTag("NewsPageFragment")?.isVisible == true }
        val pager = activity.supportFragmentManager.findFragmentByTag("NewsPageFragment")!!
            .requireView().findViewById<RecyclerView>(R.id.pageRecyclerView)
        assertEquals(30, pager.adapter!!.itemCount)
        frame()
        fun shown() = pager.findChildViewUnder(pager.width / 2f, 10f)!!.findViewById<TextView>(R.id.hi_title).text
        assertEquals("y1", shown())

        // onto the first item and onto the last one
        pager.scrollBy(-pager.width, 0)
        assertEquals("https://Ynet.test/y0", activity.linkOfItemClicked)
        pager.scrollBy(pager.width * 40, 0)
        assertEquals("https://Ynet.test/y29", activity.linkOfItemClicked)
        pager.scrollBy(-pager.width * 40, 0)
        pager.scrollBy(pager.width * 26 - 100, 0)
        assertEquals("y26", shown())
        activity.onBackPressed()
        frame(); frame()
        assertTrue(activity.supportFragmentManager.findFragmentByTag("NewsPageFragment")?.isAdded != true)
        assertTrue(list.isShown)
        assertNotNull(list.layoutManager!!.findViewByPosition(26))
        assertNull(list.layoutManager!!.findViewByPosition(1))
        // the normal row returned to opens, and closes again 400 ms later
        val row = list.layoutManager!!.findViewByPosition(26)!!.findViewById<SwipeRevealLayout>(R.id.parent)
        waitRunning("row opened") { row.isOpened }
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS)
        assertFalse(row.isOpened)
    }

    @Test
    fun menuPickerBackKeepsSourcesAndNextDropsTheUnchecked() {
        checkSources("Ynet", "וואלה")
        serve(YNET_FEED, rss(), "application/rss+xml")
        serve(WALLA_FEED, rss(), "application/rss+xml")
        storeRows("Ynet", 1, "y0")
        storeRows("וואלה", 2, "w0")
        val activity = start()
        waitFor("stored rows") { activity.listTitles().size == 2 }
        val fm = activity.supportFragmentManager

        shadowOf(activity).clickMenuItem(R.id.go_to_select); idle()
        assertTrue(fm.findFragmentByTag("SelectSourceFragment")!!.isVisible)
        assertEquals(1, fm.backStackEntryCount)
        tapSource(pickerGrid(activity), "וואלה")
        activity.onBackPressed(); frame(); frame()
        assertNull(fm.findFragmentByTag("SelectSourceFragment"))
        assertEquals("השינויים לא נשמרו",
            activity.window.decorView.findViewById<TextView>(com.valbeza.R.id.snackbar_text).text.toString())
        assertEquals(setOf("Ynet", "וואלה"), savedChecked().toSet())

        shadowOf(activity).clickMenuItem(R.id.go_to_select); idle()
        tapSource(pickerGrid(activity), "וואלה")
        fm.findFragmentByTag("SelectSourceFragment")!!.requireView().findViewById<View>(R.id.next).performClick()
        waitRunning("list without the dropped source") { activity.listTitles() == listOf("y0") }
        assertTrue(fm.findFragmentByTag("SelectSourceFragment")?.isAdded != true)
        assertEquals(listOf("Ynet"), savedChecked())
        // closing the search restores the list from the fragment's own copy: the dropped source stays out
        shadowOf(activity).clickMenuItem(R.id.action_search); idle()
        val list = fm.findFragmentByTag("NewsListFragment")!!.requireView()
        list.findViewById<View>(R.id.clearTextButton).performClick()
        waitRunning("search closed") { list.findViewById<View>(R.id.search_progress).visibility == View.GONE }
        assertEquals(listOf("y0"), activity.listTitles())
    }
}
