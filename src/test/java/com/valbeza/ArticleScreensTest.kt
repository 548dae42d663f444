package com.valbeza

import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.MotionEvent
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.valbeza.PageActionsTest.Companion.holder
import com.valbeza.PageActionsTest.Companion.png
import com.valbeza.PageActionsTest.Companion.webShown
import com.valbeza.activities.ImageViewerActivity
import com.valbeza.activities.MainActivity
import com.valbeza.activities.ResultActivity
import com.valbeza.adapters.NewsAdapter
import com.valbeza.adapters.SmallViewHolder
import com.valbeza.fragments.FullPageFragment
import com.valbeza.models.BaseNewsModel
import com.valbeza.roomDatabase.NewsDatabase
import com.valbeza.roomDatabase.NewsEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Jobs 12, 13 and 17: the article page and ResultActivity, the image viewer, rotation. */
class ArticleScreensTest : AppTest() {
    private val time = System.currentTimeMillis() - 3_600_000
    private val link = "https://www.ynet.co.il/a/7"
    private val image = "https://www.ynet.co.il/img/7.png"

    private fun article(image: String = this.image) = Intent()
        .putExtra("notification", true)
        .putExtra("newsModel", Gson().toJson(BaseNewsModel("id7", "Ynet", "כותרת", link, "<b>גוף</b> הידיעה", time, image, "", false)))

    /** Job 12: ResultActivity shows the article from its extras; continue reading and the image open their screens. */
    @Test
    fun resultActivityShowsArticleAndOpensWebAndImage() {
        web[image.substringAfter("://")] = png()
        val activity = Robolectric.buildActivity(ResultActivity::class.java, article()).setup().get()
        fun text(id: Int) = activity.findViewById<AppCompatTextView>(id).text.toString()
        assertEquals("Ynet", text(R.id.results_res))
        assertEquals(Utils.getFriendlyDayString(time), text(R.id.results_page_time))
        assertEquals("כותרת", text(R.id.results_title))
        assertEquals("גוף הידיעה", text(R.id.results_desc))
        val logo = activity.findViewById<AppCompatImageView>(R.id.results_logo).drawable
        assertEquals(Utils.getIcon("Ynet"), shadowOf(logo).createdFromResId)
        val picture = activity.findViewById<AppCompatImageView>(R.id.results_image)
        waitFor("image loaded") { picture.drawable is BitmapDrawable }

        activity.findViewById<AppCompatTextView>(R.id.results_continue_read).performClick()
        assertEquals(link, webShown(activity))
        activity.onBackPressed()
        picture.performClick()
        waitFor("image screen") { activity.supportFragmentManager.findFragmentByTag("imageFrag")?.isVisible == true }

        // The source's own logo is no real image: tapping it opens nothing.
        val logoOnly = Robolectric.buildActivity(ResultActivity::class.java,
            article("https://www.ynet.co.il/images/CENTRAL_1024_ynet_logo.png")).setup().get()
        logoOnly.findViewById<AppCompatImageView>(R.id.results_image).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(logoOnly.supportFragmentManager.findFragmentByTag("imageFrag"))
    }

    /** Job 12: the article page in MainActivity (opened from a notification) shares, opens the web page and the image. */
    @Test
    fun fullPageSharesAndOpensWebAndImage() {
        val activity = Robolectric.buildActivity(MainActivity::class.java, article()).setup().get()
        val fm = activity.supportFragmentManager
        val page = fm.findFragmentByTag("FullPageFragment")!!.requireView()
        assertEquals("כותרת", page.findViewById<AppCompatTextView>(R.id.results_title).text.toString())

        page.findViewById<AppCompatImageView>(R.id.results_share).performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(link, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))

        page.findViewById<AppCompatTextView>(R.id.results_continue_read).performClick()
        assertEquals(link, webShown(activity))
        activity.onBackPressed()
        page.findViewById<AppCompatImageView>(R.id.results_image).performClick()
        waitFor("image screen") { fm.findFragmentByTag("imageFrag")?.isVisible == true }
    }

    /** Job 13: the viewer shows the "src" image; a short drag snaps back, a far drag closes it. */
    @Test
    fun imageViewerShowsImageAndClosesOnFarDrag() {
        web[image.substringAfter("://")] = png()
        val activity = Robolectric.buildActivity(ImageViewerActivity::class.java, Intent().putExtra("src", image)).setup().get()
        val view = activity.findViewById<ImageView>(R.id.imageView)
        waitFor("image loaded") { view.drawable is BitmapDrawable }
        fun drag(dy: Float) {
            val x = view.width / 2f
            val y = view.height / 2f
            for ((action, to) in listOf(MotionEvent.ACTION_DOWN to y, MotionEvent.ACTION_MOVE to y + dy, MotionEvent.ACTION_UP to y + dy)) {
                view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, to, 0))
                shadowOf(Looper.getMainLooper()).idle()
            }
        }
        drag(10f)
        assertTrue(!activity.isFinishing)
        assertEquals(255, activity.findViewById<android.view.View>(R.id.layout).background.alpha)
        drag(view.height / 2f)
        assertTrue(activity.isFinishing)
    }

    /** Job 17: MainActivity handles rotation itself and rebuilds the article page, then the list and the pager. */
    @Test
    fun rotationRebuildsFullPageListAndPager() {
        Thread {
            NewsDatabase(app).newsDao().insert(NewsEntity("id1", "Ynet", "שמורה", "https://www.ynet.co.il/a/1", "d", time, "", "", false))
        }.apply { start(); join() }
        checkSources("Ynet")
        serve("http://www.ynet.co.il/Integration/StoryRss2.xml", rss(), "application/rss+xml")
        val controller = Robolectric.buildActivity(MainActivity::class.java, article()).setup()
        val activity = controller.get()
        val fm = activity.supportFragmentManager
        val pageView = fm.findFragmentByTag("FullPageFragment")!!.requireView()
        rotate(controller, "+land")
        assertSame(activity, controller.get())
        val page = fm.findFragmentByTag("FullPageFragment") as FullPageFragment
        assertTrue(page.isVisible)
        assertNotSame(pageView, page.requireView())
        assertEquals("כותרת", page.requireView().findViewById<AppCompatTextView>(R.id.results_title).text.toString())

        activity.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        val list = fm.findFragmentByTag("NewsListFragment")!!
        rotate(controller, "+port")
        assertSame(activity, controller.get())
        val newList = fm.findFragmentByTag("NewsListFragment")!!
        assertNotSame(list, newList)
        assertTrue(newList.isVisible)
        val rows = newList.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("stored row listed") { (rows.adapter as NewsAdapter).items.size == 1 }

        (holder(rows, 0) as SmallViewHolder).layout.performClick()
        waitFor("pager") { fm.findFragmentByTag("NewsPageFragment")?.isVisible == true }
        val pager = fm.findFragmentByTag("NewsPageFragment")!!
        rotate(controller, "+land")
        waitFor("new pager") { fm.findFragmentByTag("NewsPageFragment").let { it !== pager && it?.isVisible == true } }
        val pages = fm.findFragmentByTag("NewsPageFragment")!!.requireView().findViewById<RecyclerView>(R.id.pageRecyclerView)
        waitFor("pager row") { pages.adapter!!.itemCount == 1 }
    }

    private fun rotate(controller: org.robolectric.android.controller.ActivityController<MainActivity>, qualifiers: String) {
        RuntimeEnvironment.setQualifiers(qualifiers)
        controller.configurationChange(Configuration(app.resources.configuration))
        shadowOf(Looper.getMainLooper()).idle()
    }
}
