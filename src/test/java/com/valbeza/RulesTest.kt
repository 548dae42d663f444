/*
 * Checks the rules that the app's flows rely on: date parsing by source, the choice of row model,
 * the refresh's filters for age and kept links, the adapter's removal of duplicates, look-ups by
 * source name, notification ids and rounding of temperatures. Each check calls the app code
 * directly, with preferences set beforehand and responses served where a fetch is involved.
 * Several rules are pinned by values on both sides of a threshold, such as 199 and 200 characters,
 * minutes 30 and 31, or 95 and 97 hours.
 */
package com.valbeza

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.google.gson.Gson
import com.valbeza.adapters.LoadDataListener
import com.valbeza.adapters.NewsAdapter
import com.valbeza.managers.GetDataManager
import com.valbeza.models.BaseNewsModel
import com.valbeza.models.BaseRSSModel
import com.valbeza.models.BigNewsModel
import com.valbeza.models.NewsModel
import com.valbeza.models.SmallNewsModel
import com.valbeza.network.WeatherResponse
import com.valbeza.receivers.NotificationService
import com.valbeza.roomDatabase.NewsEntity
import com.valbeza.roomDatabase.Transformator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/** The rules the jobs rest on: dates, row types, the refresh's filters, duplicates, look-ups, notification ids, rounding. */
class RulesTest : AppTest() {
    private val now = System.currentTimeMillis()
    private val hour = 3_600_000L

    @Test
    fun pubDateFormsBySource() {
        // Truncated to whole seconds, because none of the formats carry milliseconds.
        val t = (now - 2 * hour) / 1000 * 1000
        val zoned = rfc822(t)
        val plain = SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.ENGLISH).format(Date(t))
        val cal = Calendar.getInstance().apply { timeInMillis = t }
        // The month abbreviation is indexed by Calendar.MONTH, which runs 0–11. The weekday letter
        // is indexed by DAY_OF_WEEK - 1, because Sunday is 1.
        val month = "ינו פבר מרץ אפר מאי יונ יול אוג ספט אוק נוב דצמ".split(" ")[cal.get(Calendar.MONTH)]
        val hebrew = "אבגדהוש"[cal.get(Calendar.DAY_OF_WEEK) - 1] + ", " +
            SimpleDateFormat("d '$month' yyyy HH:mm:ss Z", Locale.ENGLISH).format(Date(t))
        val cases = listOf(zoned to "וואלה", zoned to "Ynet", plain to "הארץ", plain to "גלובס", plain to "The Marker", hebrew to "0404")
        // The second and fifth cases come back one hour before t. All the other forms parse to t
        // exactly.
        assertEquals(listOf(t, t - hour, t, t, t - hour, t), cases.map { (date, source) -> Utils.getFixedPubDate(date, source) })

        // A time one day ahead is replaced by one no later than the current time.
        val future = Utils.getFixedPubDate(rfc822(System.currentTimeMillis() + 24 * hour), "וואלה")!!
        assertTrue(future in now..System.currentTimeMillis())
    }

    @Test
    fun rowTypeByImageMinuteAndTextNewestFirst() {
        val real = "https://www.ynet.co.il/a/1.jpg"
        // Stores the given minute string as random_list, builds a time two hours ago at that
        // minute and returns the class of the model chosen.
        fun row(image: String, textLength: Int, minute: Int, randomList: String): Any {
            SharedData.getInstance().setPrefString("random_list", Gson().toJson(listOf(randomList)))
            val time = Calendar.getInstance().apply { add(Calendar.HOUR, -2); set(Calendar.MINUTE, minute) }.timeInMillis
            return Transformator.newsFromEntity(NewsEntity("1", "Ynet", "t", "l", "x".repeat(textLength), time, image, "", false))::class
        }
        // The expected classes are: empty image or the source's own logo gives small; a real image
        // with 300 characters, or with 200 characters at minute 5 where the list holds "05", gives
        // big; 199 characters, or minute 31 when the list holds "30", gives normal.
        assertEquals(
            listOf(SmallNewsModel::class, SmallNewsModel::class, BigNewsModel::class, BigNewsModel::class, NewsModel::class, NewsModel::class),
            listOf(row("", 300, 30, "30"), row(Utils.getStringLogo(app, "Ynet"), 300, 30, "30"), row(real, 300, 30, "30"),
                row(real, 200, 5, "05"), row(real, 199, 30, "30"), row(real, 300, 31, "30")))

        val entities = listOf(3L, 1L, 2L).map { NewsEntity("$it", "Ynet", "t", "l$it", "d", now - it * hour, "", "", false) }
        // Ages of 3, 1 and 2 hours come out newest first as l1, l2, l3.
        assertEquals(listOf("l1", "l2", "l3"), Transformator.newsesFromEntities(entities.toMutableList()).map { it.link })
    }

    @Test
    fun backgroundRefreshSkipsItemsOlderThanFourDaysAndSeenLinks() {
        checkSources("Ynet")
        val (seen, old, fresh) = listOf("seen", "old", "fresh").map { "https://www.ynet.co.il/a/$it" }
        SharedData.getInstance().setPrefString("base_rss_by_source",
            Gson().toJson(mapOf("Ynet" to listOf(BaseRSSModel("Ynet", "s", seen, "s", rfc822(now))))))
        serve("http://www.ynet.co.il/Integration/StoryRss2.xml", rss(Triple("s", seen, now - hour),
            Triple("o", old, now - 97 * hour), Triple("f", fresh, now - hour)), "application/rss+xml")
        listOf(seen, old, fresh).forEach { serve(it, page(it, it)) }

        // Counts threads with this name. The wait lets at most one more exist than before the
        // refresh.
        fun dbThreads() = Thread.getAllStackTraces().keys.count { it.name == "dbWorkerThread" }
        val threads = dbThreads()
        GetDataManager.refreshAllData(app)
        waitFor("fresh row") { stored().size == 1 }
        waitFor("the insert's thread ends") { dbThreads() <= threads + 1 }
        assertEquals(fresh, stored().single().link)
        // Only the fresh item's page is fetched.
        assertEquals(listOf("www.ynet.co.il/a/fresh"), requested.filter { "/a/" in it })
        // The fresh link is appended after the kept one, and the old link is not kept.
        assertEquals(listOf(seen, fresh), GetDataManager.getBaseDataPerSource()["Ynet"]!!.map { it.link })
    }

    @Test
    fun adapterKeepsOneRowPerLinkNewestFirst() {
        // A stub listener that accepts every call and does nothing.
        val quiet = java.lang.reflect.Proxy.newProxyInstance(javaClass.classLoader, arrayOf(LoadDataListener::class.java)) { _, _, _ -> null }
        val adapter = NewsAdapter(quiet as LoadDataListener, ArrayList(), app)
        fun item(link: String, age: Long, title: String = link) = SmallNewsModel("", "Ynet", title, link, "", now - age, "", "", false)
        // "a" is added twice. The first entry, 3 hours old, is kept, and its title survives, so
        // the order is b (1 h), c (2 h), a (3 h).
        listOf(item("a", 3 * hour), item("b", hour), item("a", 0, "a again"), item("c", 2 * hour)).forEach { adapter.addItem(it) }
        assertEquals(listOf("b", "c", "a"), adapter.items.map { (it as BaseNewsModel).link })
        assertEquals("a", (adapter.items[2] as BaseNewsModel).title)
    }

    @Test
    fun lookUpsBySourceName() {
        val names = Utils.getNameOfSources(app)
        val fallback = R.drawable.abc_ab_share_pack_mtrl_alpha
        // every source has its own logo, icon, group and feed; an unknown name gets the fallback
        val distinct = listOf<(String) -> Any>({ Utils.getLogo(it) }, { Utils.getIcon(it) },
            { Utils.getBundleGroupIdByName(it) }, { Utils.getSourceLinks(app, it) })
            .map { look -> (names.map(look) - setOf(fallback, 0, "")).toSet().size }
        assertEquals(listOf(14, 14, 14, 14), distinct)
        assertEquals(listOf<Any>(R.drawable.ynet_logo, R.drawable.srugim_icon, R.mipmap.haaretz_icon, 1013, "https://www.srugim.co.il/feed"),
            listOf<Any>(Utils.getLogo("Ynet"), Utils.getIcon("סרוגים"), Utils.getIcon("הארץ"), Utils.getBundleGroupIdByName("0404"),
                Utils.getSourceLinks(app, "סרוגים")))
        // An unknown name or null gets the fallback drawable, 0 or an empty string.
        assertEquals(listOf<Any>(fallback, fallback, 0, ""),
            listOf<Any>(Utils.getLogo("x"), Utils.getIcon("x"), Utils.getBundleGroupIdByName(null), Utils.getSourceLinks(app, "x")))
    }

    @Test
    fun notificationIdWrapsAndATitleIsPostedOnce() {
        // With the counter at 999, the notification titled this way has id 0, and the second item
        // with the same title posts nothing.
        SharedData.getInstance().setPrefInt("notification_id", 999)
        listOf("l1", "l2").forEach { link ->
            Robolectric.buildIntentService(NotificationService::class.java, Intent(app, NotificationService::class.java).putExtra("newsModel",
                Gson().toJson(BaseNewsModel("", "הארץ", "כותרת", link, "d", now, "", "", false)))).create().handleIntent()
        }
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        val posted = nm.allNotifications.filter { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == "כותרת" }
        assertEquals(listOf(nm.getNotification(0)), posted)
    }

    @Test
    fun weatherRoundsToTheNearestTenth() {
        val weather = Gson().fromJson("""{"main":{"temp":21.43,"temp_min":-3.21,"temp_max":18.01}}""", WeatherResponse::class.java)
        // Each value is rounded to one decimal with a degree sign: 21.43 gives 21.4, -3.21 gives
        // -3.2 and 18.01 gives 18.0.
        assertEquals(listOf("21.4°", "-3.2°", "18.0°"), listOf(weather.currentTemp, weather.minTemp, weather.maxTemp))
    }
}
