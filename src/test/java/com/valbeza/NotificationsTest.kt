/*
 * Tests the notification settings popup opened from the menu, the repeating alarms, the receiver
 * that starts NotificationService, the grouped notification that service posts and what tapping it
 * opens, and the daily alarm that deletes old rows. Alarms are found through Robolectric's
 * AlarmManager shadow by the receiver class in each PendingIntent. Fetch completion is judged from
 * the request log plus the in_progress preference. Receivers and the IntentService are invoked
 * directly, so each step runs at a known point.
 */
package com.valbeza

import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.valbeza.activities.MainActivity
import com.valbeza.receivers.CallNewsAlarmReceiver
import com.valbeza.receivers.DeleteDataAlarmReceiver
import com.valbeza.receivers.NotificationService
import com.valbeza.roomDatabase.NewsDatabase
import com.valbeza.roomDatabase.NewsEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** Jobs 11 (notifications: menu, alarm, service, tap) and 14 (the daily deletion of old rows). */
class NotificationsTest : AppTest() {
    private val now = System.currentTimeMillis()
    private val feed = "http://www.ynet.co.il/Integration/StoryRss2.xml"
    /**
     * Getters, so each read returns the current singleton and shadow rather than one captured when
     * the test object was built.
     */
    private val prefs get() = SharedData.getInstance()
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))

    /**
     * Returns null when no scheduled alarm's saved intent targets the receiver, which lets callers
     * poll until one appears.
     */
    private fun alarmFor(receiver: Class<*>) =
        alarms.scheduledAlarms.firstOrNull { shadowOf(it.operation).savedIntent.component?.className == receiver.name }

    /** MainActivity's fetch chain has read the feed [times] times and ended. */
    private fun fetched(times: Int) =
        requested.count { it == feed.substringAfter("://") } >= times && !prefs.getPrefBoolean("in_progress", true)

    @Test
    fun menuItemChoosesIntervalAndNextFetchArmsTheAlarm() {
        checkSources("Ynet")
        serve(feed, rss(), "application/rss+xml")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        waitFor("first fetch") { fetched(1) }
        // Clicks the menu item, then idles the main looper so the popup is shown before its
        // content view is read.
        fun openPopup(): View {
            shadowOf(activity).clickMenuItem(R.id.get_notif)
            shadowOf(Looper.getMainLooper()).idle()
            return shadowOf(app as Application).latestPopupWindow.contentView
        }

        var popup = openPopup()
        // Opening the popup already turns the notification flag on.
        assertTrue(prefs.getPrefBoolean("get_notifications", false))
        // Pressing OK with no interval chosen shows a snackbar and leaves the popup open. Close
        // then turns the flag off and dismisses the popup.
        popup.findViewById<View>(R.id.ok).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("יש צורך לבחור זמן תדירות להתראות", activity.findViewById<TextView>(R.id.snackbar_text).text.toString())
        popup.findViewById<View>(R.id.close).performClick()
        assertFalse(prefs.getPrefBoolean("get_notifications", true))
        assertFalse(shadowOf(app as Application).latestPopupWindow.isShowing)

        popup = openPopup()
        // This choice stores 180,000 ms, which is 3 minutes.
        popup.findViewById<View>(R.id.there_minute).performClick()
        popup.findViewById<View>(R.id.ok).performClick()
        assertEquals(180000L, prefs.getPrefLong("interval_time", 0L))
        assertFalse(shadowOf(app as Application).latestPopupWindow.isShowing)
        assertTrue(prefs.getPrefBoolean("get_notifications", false))

        // Pausing and resuming makes the activity run another fetch chain. The alarm is armed only
        // when that chain ends, which is why the wait requires a second feed read.
        controller.pause().resume() // the next fetch chain sets the alarm when it ends
        waitFor("news alarm") { fetched(2) && alarmFor(CallNewsAlarmReceiver::class.java) != null }
        assertEquals(180000L, alarmFor(CallNewsAlarmReceiver::class.java)!!.interval)
    }

    @Test
    fun alarmRefreshNotifiesNewItemAndTapOpensIt() {
        checkSources("Ynet")
        // in_progress is cleared first, so no fetch counts as running when the receiver fires.
        prefs.setPrefBoolean("get_notifications", true)
        prefs.setPrefBoolean("in_progress", false)
        serve(feed, rss(Triple("x", "https://www.ynet.co.il/a/9", now - 600_000)), "application/rss+xml")
        serve("https://www.ynet.co.il/a/9", page("ידיעה בהתראה", "תיאור"))

        CallNewsAlarmReceiver().onReceive(app, Intent(app, CallNewsAlarmReceiver::class.java)
            .setAction(CallNewsAlarmReceiver.ACTION_CALL_NEWS_ALARM_RECEIVER))
        // peek leaves the intent queued, so the next line can still take it with
        // nextStartedService.
        waitFor("service started") { shadowOf(app as Application).peekNextStartedService() != null }
        val started = shadowOf(app as Application).nextStartedService
        assertEquals(NotificationService::class.java.name, started.component!!.className)

        // Runs the service's handler synchronously on the exact intent the receiver started.
        Robolectric.buildIntentService(NotificationService::class.java, started).create().handleIntent()
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        // single fails unless exactly one notification carries this title.
        val child = nm.allNotifications.single {
            it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == "ידיעה בהתראה"
        }
        // The summary is posted under the id returned for the source name. It shares the child's
        // group key and has the FLAG_GROUP_SUMMARY bit set.
        val summary = nm.getNotification(Utils.getBundleGroupIdByName("Ynet"))
        assertEquals("bundle_notification_1001", child.group)
        assertEquals(child.group, summary.group)
        assertTrue(summary.flags and Notification.FLAG_GROUP_SUMMARY != 0)

        // The tap intent starts MainActivity, which opens FullPageFragment showing the notified
        // item.
        val tap = shadowOf(child.contentIntent).savedIntent
        val activity = Robolectric.buildActivity(MainActivity::class.java, tap).setup().get()
        val page = activity.supportFragmentManager.findFragmentByTag("FullPageFragment")!!
        assertTrue(page.isVisible)
        assertEquals("ידיעה בהתראה", page.requireView().findViewById<TextView>(R.id.results_title).text.toString())
        // The alarm's refresh read the feed once, and this activity's start reads it a second
        // time.
        waitFor("fetch ends") { fetched(2) }
    }

    @Test
    fun dailyAlarmDeletesRowsOlderThanFourDays() {
        checkSources("Ynet")
        serve(feed, rss(), "application/rss+xml")
        val hour = TimeUnit.HOURS.toMillis(1)
        // Ages are 120 h (5 days), 97 h, 95 h and 1 h, which puts two rows on each side of the
        // 96-hour mark.
        val ages = mapOf("5d" to 120 * hour, "4d+1h" to 97 * hour, "4d-1h" to 95 * hour, "1h" to hour)
        // Rows are inserted on another thread, because Room by default rejects queries on the main
        // thread. join makes sure they exist before the activity starts.
        Thread {
            ages.forEach { (id, age) ->
                NewsDatabase(app).newsDao().insert(NewsEntity(id, "Ynet", id, "https://www.ynet.co.il/$id", id, now - age, "", "", false))
            }
        }.apply { start(); join() }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor("first fetch") { fetched(1) }

        // Starting the activity schedules this alarm with a one-day interval.
        val daily = alarmFor(DeleteDataAlarmReceiver::class.java)!!
        assertEquals(TimeUnit.DAYS.toMillis(1), daily.interval)
        // Fires the receiver with the alarm's own saved intent, as the system would.
        DeleteDataAlarmReceiver().onReceive(app, shadowOf(daily.operation).savedIntent)
        waitFor("old rows deleted") { stored().size == 2 }
        // The 97-hour row is deleted and the 95-hour row kept, so the cutoff falls between them.
        assertEquals(setOf("4d-1h", "1h"), stored().map { it.id }.toSet())
    }
}
