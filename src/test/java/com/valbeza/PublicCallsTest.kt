/*
 * Calls public entry points directly, as an outside caller would. It enqueues and runs the
 * notifications work, ticks DeleteDataTimer on Robolectric's main looper, and hosts
 * RichPreviewFragment in a plain AppCompatActivity. WorkManager is replaced by an instance whose
 * executors run every task on the calling thread, so enqueued work can be started and observed in
 * line. That instance is cleared at the end so it does not carry over into later tests.
 */
package com.valbeza

import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.valbeza.fragments.RichPreviewFragment
import com.valbeza.managers.GetDataManager
import com.valbeza.receivers.DeleteDataTimer
import io.github.ponnamkarthik.richlinkpreview.RichLinkView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.Executor

/** Job 18: public calls that nothing in the app calls yet, each run as a caller would. */
class PublicCallsTest : AppTest() {

    @Test
    fun notificationsWorkRefreshesTheData() {
        // What WorkManager's provider does on a device, with synchronous executors.
        val sync = Executor { it.run() }
        // Clearing the delegate first drops any instance left over from an earlier test.
        WorkManagerImpl.setDelegate(null)
        WorkManagerImpl.setDelegate(WorkManagerImpl(app,
            Configuration.Builder().setExecutor(sync).setTaskExecutor(sync).build(), WorkManagerTaskExecutor(sync), true))
        val now = System.currentTimeMillis()
        checkSources("Ynet")
        serve("http://www.ynet.co.il/Integration/StoryRss2.xml",
            rss(Triple("feed title", "https://www.ynet.co.il/a/7", now - 600_000)), "application/rss+xml")
        serve("https://www.ynet.co.il/a/7", page("ידיעה ברקע", "תיאור"))
        SharedData.getInstance().setPrefBoolean("get_notifications", true)
        // Only the other source has kept links, so this source's item counts as new.
        SharedData.getInstance().setPrefString("base_rss_by_source", "{\"וואלה\":[]}") // kept links of another source only

        NotificationsUtils.startNotificationsWorK(app)
        val work = WorkManagerImpl.getInstance(app)
        // single fails unless exactly one work request is registered under that unique name.
        val info = work.getWorkInfosForUniqueWork("com.valbeza").get().single()
        // Starting by id runs the worker on the synchronous executors, so the fetch begins in this
        // call.
        work.startWork(info.id.toString())
        waitFor("the stored item") { stored().any { it.title == "ידיעה ברקע" } }
        assertTrue(requested.contains("www.ynet.co.il/Integration/StoryRss2.xml"))
        // the run counts as done, and the link is kept so the next run skips it
        assertEquals(0, work.getWorkInfosForUniqueWork("com.valbeza").get().single().runAttemptCount)
        // The fetched link is now kept under its source's key, so a later run skips it.
        assertEquals(listOf("https://www.ynet.co.il/a/7"), GetDataManager.getBaseDataPerSource()["Ynet"]?.map { it.link })
        // Reset so later tests get a fresh WorkManager.
        WorkManagerImpl.setDelegate(null)
    }

    @Test
    fun deleteDataTimerTicksUntilStopped() {
        var ticks = 0
        val timer = object : DeleteDataTimer() {
            override fun onTimer() { ticks++ }
        }
        // Robolectric's paused main looper runs posted callbacks only as idleFor advances its
        // clock, so the tick count at each checkpoint is exact.
        val looper = shadowOf(Looper.getMainLooper())
        timer.startDelayed(1000, 500)
        looper.idleFor(Duration.ofMillis(400))
        assertEquals(0, ticks)
        looper.idleFor(Duration.ofMillis(2200))
        assertEquals(3, ticks)
        // After stop, five more seconds of clock time add no ticks.
        timer.stop()
        looper.idleFor(Duration.ofSeconds(5))
        assertEquals(3, ticks)
    }

    @Test
    fun richPreviewFragmentShowsItsFourPreviews() {
        // Each URL is served with its own title, so each preview can be matched to its page.
        val pages = mapOf(
            "https://www.inn.co.il/News/News.aspx/420783" to "כותרת ראשונה",
            "https://rotter.net/forum/scoops1/590838.shtml" to "כותרת שנייה",
            "https://www.calcalist.co.il/local/articles/0,7340,L-3775530,00.html" to "כותרת שלישית",
            "https://www.kikar.co.il/339877.html" to "כותרת רביעית")
        pages.forEach { (url, title) -> serve(url, page(title, "תיאור")) }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow adds the fragment synchronously, so its views exist before the lookups below.
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, RichPreviewFragment.newInstance()).commitNow()
        val views = listOf(R.id.richLinkView1, R.id.richLinkView2, R.id.richLinkView3, R.id.richLinkView4)
            .map { activity.findViewById<RichLinkView>(it) }
        // FIND_VIEWS_WITH_TEXT collects the descendants whose text contains the string, so a
        // non-empty list means the title is shown.
        fun shows(view: View, text: String) =
            ArrayList<View>().also { view.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()
        // mapOf keeps insertion order, so zip pairs each view with its own page's title.
        waitFor("four previews") { views.zip(pages.values).all { (view, title) -> shows(view, title) } }
        assertTrue(views.all { it.isShown })
    }
}
