/*
 * Shared stateless helpers for a news reader: they check connectivity, parse and format feed
 * timestamps, map source display names to feed and logo addresses and to drawable, icon and group
 * ids, and schedule the repeating alarms that delete stored data and fetch news. Most lookups are
 * keyed by the source display name, so a name must match a resource string or a literal exactly.
 * If nothing matches, they return an empty string, a placeholder drawable or 0. State is shared
 * through SharedData preferences: "random_list" is written by initRandomPos and consumed by
 * checkRandomPos, which requires initRandomPos to have run first. The two alarm methods pair with
 * stopCallNewsAlarmManager through a shared request code and action.
 */
package com.valbeza

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.icu.text.SimpleDateFormat
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.text.Html
import android.text.Spanned
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valbeza.network.NewCovid19Response
import com.valbeza.receivers.CallNewsAlarmReceiver
import com.valbeza.receivers.DeleteDataAlarmReceiver
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object Utils {

    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean {
        // The answer rests only on the transport types of the active network. If the capabilities
        // lookup returns null, the method returns false.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetwork
        val capabilities = cm.getNetworkCapabilities(activeNetwork)
        return capabilities != null && ( // connected to the internet
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
    }

    @JvmStatic
    fun getFriendlyDayString(pubDate: Long?): String {
        // Uses the device's default locale and time zone, producing hour:minute, then
        // day/month/year.
        val formatter = SimpleDateFormat("HH:mm - dd/MM/yyyy")
        return formatter.format(pubDate)
    }

    @JvmStatic
    fun getHourString(pubDate: Long?): String {
        // Same formatting as getFriendlyDayString, but only hour and minute in the default time
        // zone.
        val formatter = SimpleDateFormat("HH:mm")
        return formatter.format(pubDate)
    }

    /**
     * Turns a feed's publication string into epoch milliseconds, choosing the pattern by the
     * source key. The result is clamped so it never lies in the future.
     */
    @JvmStatic
    fun getFixedPubDate(pubDate: String?, key: String): Long? {
        val date: Date
        val sdf: SimpleDateFormat
        var currDateMillis: Long
        var fixedPubDate = pubDate

        // Keys in the first branch carry no zone offset, so the date is read in the default time
        // zone. The else branch expects a trailing offset such as "+0200".
        when (key) {
            "The Marker", "הארץ", "גלובס" -> sdf =
                    SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss", Locale.ENGLISH)
            "0404" -> {
                // The leading letter is swapped for a digit 1 to 7, so the numeric "e"
                // (day-of-week) field can parse it. The rest of the string is kept from index 1
                // on.
                var tempDate = replaceDayToNumber(pubDate?.first().toString()) +
                        pubDate?.substring(1)
                val tempArr = tempDate.split(" ")

                // The month is taken as the third space-separated token. This assumes a shape like
                // "D, d MON yyyy HH:mm:ss Z"; a shorter string throws IndexOutOfBoundsException.
                val month = tempArr[2]
                val monthNum = replaceMonthToNumber(month)
                // The month text is replaced case-insensitively with its two-digit number, so "MM"
                // can parse it. An unknown month becomes "00".
                fixedPubDate = tempDate.replace(month, monthNum, true)
                val locale = Locale("he")
                sdf = SimpleDateFormat("e, d MM yyyy HH:mm:ss Z", locale)
            }
            else -> sdf = SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH)
        }

        // These two keys parse the raw pubDate and shift it back by 3,600,000 ms. Since
        // fixedPubDate is only reassigned in the numeric-key branch, the raw value is the same
        // string here.
        currDateMillis = if (key == "The Marker" || key == "Ynet") {
            date = sdf.parse(pubDate!!)
            date.time - (60 * 1000 * 60) // Minus 1 hour
        } else {
            date = sdf.parse(fixedPubDate!!)
            date.time
        }

        // Example: a parsed time five minutes ahead of the device clock is replaced by the current
        // time, so items never sort as if published later than now.
        return if (currDateMillis > System.currentTimeMillis()) System.currentTimeMillis()
        else currDateMillis
    }

    /**
     * Maps the first six letters of the Hebrew alphabet to "1" through "6". Any other input,
     * including an empty or "null" string, becomes "7".
     */
    private fun replaceDayToNumber(day: String): String {
        return when (day) {
            "א" -> "1"
            "ב" -> "2"
            "ג" -> "3"
            "ד" -> "4"
            "ה" -> "5"
            "ו" -> "6"
            else -> "7"
        }
    }

    /**
     * Maps short and long Hebrew month spellings to "01" to "12". Both spellings of the sixth and
     * seventh months are accepted, and anything else gives "00".
     */
    private fun replaceMonthToNumber(month: String): String {
        return when (month) {
            "ינו" -> "01"
            "יונ" -> "06"
            "יוני" -> "06"
            "פבר" -> "02"
            "יול" -> "07"
            "יולי" -> "07"
            "מרץ" -> "03"
            "אוג" -> "08"
            "אפר" -> "04"
            "ספט" -> "09"
            "מאי" -> "05"
            "אוק" -> "10"
            "נוב" -> "11"
            "דצמ" -> "12"
            else -> "00"
        }
    }

    /**
     * Builds a fresh list of the 14 source display names from string resources, in a fixed order,
     * so the values follow the current locale.
     */
    @JvmStatic
    fun getNameOfSources(context: Context): ArrayList<String> {
        val sources = ArrayList<String>()

        sources.add(context.getString(R.string.ynet))
        sources.add(context.getString(R.string.maariv))
        sources.add(context.getString(R.string.walla))
        sources.add(context.getString(R.string.n12))
        sources.add(context.getString(R.string.israel_hayom))
        sources.add(context.getString(R.string.srugim))
        sources.add(context.getString(R.string.haaretz))
        sources.add(context.getString(R.string.arutz_7))
        sources.add(context.getString(R.string.rotter_net))
        sources.add(context.getString(R.string.globs))
        sources.add(context.getString(R.string.themarker))
        sources.add(context.getString(R.string.calcalist))
        sources.add(context.getString(R.string.kikar_hashabat))
        sources.add(context.getString(R.string.efes_arba))

        return sources
    }

    @JvmStatic
    fun getSourceLinks(context: Context, srcName: String): String {
        // The branch conditions are resource strings compared with equals, and the first match
        // wins. Callers must pass the same display strings getNameOfSources returns, and an
        // unknown name yields an empty string.
        return when (srcName) {
            context.getString(R.string.ynet) -> "http://www.ynet.co.il/Integration/StoryRss2.xml"
            context.getString(R.string.maariv) -> "https://www.maariv.co.il/Rss/RssChadashot"
            context.getString(R.string.walla) -> "http://rss.walla.co.il/feed/1?type=main"
            context.getString(R.string.n12) -> "http://rcs.mako.co.il/rss/news-israel.xml"
            context.getString(R.string.israel_hayom) -> "https://www.israelhayom.co.il/rss.xml"
            context.getString(R.string.srugim) -> "https://www.srugim.co.il/feed"
            context.getString(R.string.haaretz) -> "https://www.haaretz.co.il/cmlink/1.1470869"
            context.getString(R.string.arutz_7) -> "https://www.inn.co.il/Rss.aspx?act=0.1"
            context.getString(R.string.rotter_net) -> "https://rotter.net/rss/rotternews.xml"
            context.getString(R.string.globs) -> "https://www.globes.co.il/webservice/rss/rssfeeder.asmx/FeederNode?iID=9917"
            context.getString(R.string.themarker) -> "http://www.themarker.com/cmlink/1.144"
            context.getString(R.string.calcalist) -> "https://www.calcalist.co.il/GeneralRSS/0,16335,L-3674,00.xml"
            context.getString(R.string.kikar_hashabat) -> "https://www.kikar.co.il/rss.php"
            context.getString(R.string.efes_arba) -> "https://www.0404.co.il/?call_custom_simple_rss=1&csrp_cat=1"
            else -> ""
        }
    }

    /**
     * Returns a remote logo address per source, or an empty string. isRealImage treats most of
     * these same addresses as placeholders, so an edited entry here should be updated there too.
     */
    @JvmStatic
    fun getStringLogo(context: Context, srcName: String): String {
        return when (srcName) {
            context.getString(R.string.ynet) -> "https://www.ynet.co.il/images/CENTRAL_1024_ynet_logo.png"
            context.getString(R.string.maariv) -> "https://upload.wikimedia.org/wikipedia/he/thumb/c/ce/Maariv.svg/565px-Maariv.svg.png"
            context.getString(R.string.walla) -> "https://www.jds-law.co.il/wp-content/uploads/2018/02/3.png"
            context.getString(R.string.n12) -> "https://upload.wikimedia.org/wikipedia/he/5/56/N12_website_logo.svg"
            context.getString(R.string.israel_hayom) -> "https://kavimvenekudot.files.wordpress.com/2018/02/d79cd795d792d795-d799d7a9d7a8d790d79c-d794d799d795d79d.jpg"
            context.getString(R.string.srugim) -> "https://www.srugim.co.il/wp-content/uploads/2018/08/%D7%9C%D7%95%D7%92%D7%95-%D7%9E%D7%9C%D7%91%D7%9F-%D7%A1%D7%A8%D7%95%D7%92%D7%99%D7%9D.png"
            context.getString(R.string.haaretz) -> "https://hakolhayehudi.co.il/Uploads/2017/06/foQh9L9D0qDtZG.jpg"
            context.getString(R.string.arutz_7) -> "https://www.ifsn.org.il/wp-content/uploads/2018/03/%D7%A2%D7%A8%D7%95%D7%A5-7-%D7%9C%D7%95%D7%92%D7%95.jpg"
            context.getString(R.string.rotter_net) -> "https://rotter.net/ccc/rotter-600x315.jpg"
            context.getString(R.string.themarker) -> "https://www.uveye.com/wp-content/uploads/2019/07/TheMarker_Logo.svg.png"
            context.getString(R.string.calcalist) -> "https://upload.wikimedia.org/wikipedia/he/thumb/d/db/Calcalist.svg/362px-Calcalist.svg.png"
            context.getString(R.string.globs) -> "https://upload.wikimedia.org/wikipedia/he/thumb/d/dc/Globes_logo.svg/512px-Globes_logo.svg.png"
            context.getString(R.string.kikar_hashabat) -> "https://upload.wikimedia.org/wikipedia/he/thumb/c/cb/Kikar_logo.gif/200px-Kikar_logo.gif"
            context.getString(R.string.efes_arba) -> "https://www.0404.co.il/wp-content/uploads/2016/12/logo_heb.png"
            else -> ""
        }
    }

    /**
     * Unlike getSourceLinks, this matches hard-coded literals, not resources. A display-name
     * resource that differs from these literals falls through to the shared placeholder drawable.
     */
    @JvmStatic
    fun getLogo(srcName: String): Int {
        return when (srcName) {
            "Ynet" -> R.drawable.ynet_logo // Ynet
            "N12" -> R.drawable.n12_logo // "N12"
            "ישראל היום" -> R.drawable.israel_hayom_logo // "ישראל היום"
            "מעריב" -> R.drawable.maariv_logo // "מעריב"
            "וואלה" -> R.drawable.walla_logo // "וואלה"
            "סרוגים" -> R.drawable.srugim_logo // "סרוגים"
            "הארץ" -> R.drawable.haaretz_logo // Haaretz
            "ערוץ 7" -> R.drawable.arutz_7_logo // "ערוץ 7"
            "רוטר.נט" -> R.drawable.rotter_logo // "רוטר.נט"
            "גלובס" -> R.drawable.globs_logo // "גלובס"
            "The Marker" -> R.drawable.the_marker_logo // "The Marker"
            "כלכליסט" -> R.drawable.calcalist_logo // "כלכליסט"
            "כיכר השבת" -> R.drawable.kikar_logo // "כיכר השבת"
            "0404" -> R.drawable.efes_arba_logo // "0404"
            else -> R.drawable.abc_ab_share_pack_mtrl_alpha
        }
    }

    /**
     * Uses the same literal keys as getLogo. Some entries come from mipmap and some from drawable,
     * and unknown names get the placeholder drawable.
     */
    @JvmStatic
    fun getIcon(srcName: String): Int {
        return when (srcName) {
            "Ynet" -> R.mipmap.ynet_icon // Ynet
            "N12" -> R.mipmap.n12_icon // "N12"
            "ישראל היום" -> R.mipmap.israel_hayom_icon // "ישראל היום"
            "מעריב" -> R.mipmap.maariv_icon // "מעריב"
            "וואלה" -> R.mipmap.walla_icon // "וואלה"
            "סרוגים" -> R.drawable.srugim_icon // "סרוגים"
            "הארץ" -> R.mipmap.haaretz_icon // Haaretz
            "ערוץ 7" -> R.mipmap.arutz_7_icon // "ערוץ 7"
            "רוטר.נט" -> R.drawable.rotter_icon // "רוטר.נט"
            "גלובס" -> R.mipmap.globs_icon // "גלובס"
            "The Marker" -> R.mipmap.the_marker_icon // "The Marker"
            "כלכליסט" -> R.mipmap.calcalist_icon // "כלכליסט"
            "כיכר השבת" -> R.drawable.kikar_icon // "כיכר השבת"
            "0404" -> R.drawable.efes_arba_icon // "0404"
            else -> R.drawable.abc_ab_share_pack_mtrl_alpha
        }
    }

    /**
     * Keys are ISO 4217 currency codes. Fourteen are mapped to a flag drawable, and any other code
     * gets the placeholder drawable.
     */
    @JvmStatic
    fun getFlagByCountryCode(countryCode: String): Int {
        return when (countryCode) {
            "USD" -> R.drawable.usd_flag
            "EUR" -> R.drawable.eur_flag
            "GBP" -> R.drawable.gbp_flag
            "CAD" -> R.drawable.cad_flag
            "JPY" -> R.drawable.jpy_flag
            "AUD" -> R.drawable.aud_flag
            "JOD" -> R.drawable.jod_flag
            "EGP" -> R.drawable.egp_flag
            "LBP" -> R.drawable.lbp_flag
            "ZAR" -> R.drawable.zar_flag
            "CHF" -> R.drawable.chf_flag
            "SEK" -> R.drawable.sek_flag
            "DKK" -> R.drawable.dkk_flag
            "NOK" -> R.drawable.nok_flag
            else -> R.drawable.abc_ab_share_pack_mtrl_alpha
        }
    }

    /**
     * Covers the same fourteen codes as getFlagByCountryCode, returning a Hebrew currency name, or
     * an empty string for any other code.
     */
    @JvmStatic
    fun getTitleByCountryCode(countryCode: String): String {
        return when (countryCode) {
            "USD" -> "דולר אמריקאי"
            "EUR" -> "יורו"
            "GBP" -> "לירה בריטית"
            "CAD" -> "דולר קנדי"
            "JPY" -> "יין יפני"
            "AUD" -> "דולר אוסטרלי"
            "JOD" -> "דינר ירדני"
            "EGP" -> "לירה מצרית"
            "LBP" -> "לירה לבנונית"
            "ZAR" -> "רנד דרום אפריקאי"
            "CHF" -> "פרנק שוויצרי"
            "SEK" -> "כתר שוודי"
            "DKK" -> "כתר דני"
            "NOK" -> "כתר נורווגי"
            else -> ""
        }
    }

    /**
     * A null or unknown name maps to 0, which callers receive as an ordinary group id.
     */
    @JvmStatic
    fun getBundleGroupIdByName(sourceName: String?): Int {
        return when (sourceName) {
            "Ynet" -> Constants.YNET_GROUP_ID
            "מעריב" -> Constants.MAARIV_GROUP_ID
            "רוטר.נט" -> Constants.ROTTER_GROUP_ID
            "הארץ" -> Constants.HAARETZ_GROUP_ID
            "גלובס" -> Constants.GLOBS_GROUP_ID
            "ישראל היום" -> Constants.ISRAEL_HAYOM_GROUP_ID
            "וואלה" -> Constants.WALLA_GROUP_ID
            "כלכליסט" -> Constants.CALCALIST_GROUP_ID
            "N12" -> Constants.N12_GROUP_ID
            "The Marker" -> Constants.THE_MARKER_GROUP_ID
            "ערוץ 7" -> Constants.ARUTZ_7_GROUP_ID
            "כיכר השבת" -> Constants.KIKAR_GROUP_ID
            "0404" -> Constants.EFES_4_GROUP_ID
            "סרוגים" -> Constants.SRUGIM_GROUP_ID
            else -> 0
        }
    }

    /**
     * Legacy mode separates block-level elements with blank lines.
     */
    @JvmStatic
    fun getHtmlText(text: String?): Spanned? {
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
    }

    /**
     * Schedules a daily RTC_WAKEUP broadcast to DeleteDataAlarmReceiver, firing first right away.
     * Pass forceSetAlarm to reschedule even when a matching PendingIntent already exists.
     */
    @JvmStatic
    fun setDeleteDataAlarManager(context: Context, forceSetAlarm: Boolean) {
        Log.d("AlarManager", "setDeleteDataAlarManager")
        val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarmIntent = Intent(context, DeleteDataAlarmReceiver::class.java)
        alarmIntent.action = "action_delete_data_alarm_receiver"
        // The lookup matches by request code and by an intent with equal component and action.
        // Changing either here but not below would make the check miss the scheduled alarm.
        val isWorking = PendingIntent.getBroadcast(
                context,
                DeleteDataAlarmReceiver.REQUEST_CODE,
                alarmIntent,
                PendingIntent.FLAG_NO_CREATE) != null
        Log.d("setDeleteDataAlarManager", "isWorking: $isWorking")

        // FLAG_NO_CREATE returns null when no PendingIntent exists for this request code with an
        // equal intent (same component and action). That lets the alarm be scheduled once, unless
        // forceSetAlarm is set.
        if (!isWorking || forceSetAlarm) {
            // FLAG_CANCEL_CURRENT drops any existing PendingIntent first, so the alarm set below
            // replaces the old one rather than adding a second.
            val deleteNewsAlarmIntent = PendingIntent.getBroadcast(
                    context,
                    DeleteDataAlarmReceiver.REQUEST_CODE,
                    alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT)

            val triggerTime = System.currentTimeMillis()// Start now.
            // The interval is TimeUnit.DAYS.toMillis(1) = 86,400,000 ms. setRepeating alarms are
            // inexact on current platform versions, so the delivery time may drift.
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
                    triggerTime,
                    TimeUnit.DAYS.toMillis(1),
                    deleteNewsAlarmIntent)
        }
    }

    @JvmStatic
    fun setCallNewsAlarManager(context: Context) {
        // Nothing is scheduled unless the "get_notifications" preference is true. The method never
        // cancels an alarm; stopCallNewsAlarmManager does that.
        if (SharedData.getInstance().getPrefBoolean("get_notifications", false)) {
            Log.d("AlarManager", "setCallNewsAlarManager")
            val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val alarmIntent = Intent(context, CallNewsAlarmReceiver::class.java)
            alarmIntent.action = "action_call_news_alarm_receiver"

            // The request code and this action must stay identical in stopCallNewsAlarmManager, or
            // the two methods will not refer to the same PendingIntent.
            val isWorking = PendingIntent.getBroadcast(
                    context,
                    CallNewsAlarmReceiver.REQUEST_CODE,
                    alarmIntent,
                    PendingIntent.FLAG_NO_CREATE) != null
            Log.d("setCallNewsAlarManager", "isWorking: $isWorking")

            // When a matching PendingIntent already exists, scheduling is skipped entirely. A
            // changed "interval_time" therefore takes effect only after stopCallNewsAlarmManager
            // and a new call here.
            if (!isWorking) {
                val callNewsAlarmIntent = PendingIntent.getBroadcast(
                        context,
                        CallNewsAlarmReceiver.REQUEST_CODE,
                        alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT)

                // First run five minutes from now
                val triggerTime = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(5)
                // The repeat interval comes from "interval_time", defaulting to 600,000 ms (ten
                // minutes), after a first trigger 300,000 ms from now.
                alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP,
                        triggerTime,
                        SharedData.getInstance().getPrefLong("interval_time", TimeUnit.MINUTES.toMillis(10)),
                        callNewsAlarmIntent)
            }
        }
    }

    /**
     * Must build the intent exactly as setCallNewsAlarManager does, with the same component,
     * action and request code.
     */
    @JvmStatic
    fun stopCallNewsAlarmManager(context: Context) {
        Log.d("AlarManager", "stopCallNewsAlarmManager")
        val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val alarmIntent = Intent(context, CallNewsAlarmReceiver::class.java)
        alarmIntent.action = "action_call_news_alarm_receiver"
        // FLAG_CANCEL_CURRENT here yields a PendingIntent object that is valid to hand to
        // AlarmManager.cancel.
        val callNewsAlarmIntent = PendingIntent.getBroadcast(
                context,
                CallNewsAlarmReceiver.REQUEST_CODE,
                alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT)
        alarmMgr.cancel(callNewsAlarmIntent)
        // Cancelling the PendingIntent too means the FLAG_NO_CREATE lookup in
        // setCallNewsAlarManager then returns null, which lets it schedule again.
        callNewsAlarmIntent.cancel()
    }

    /**
     * Returns false only when the address equals one of the listed logo or default images,
     * compared as exact strings. A null address equals none of them, so it returns true.
     */
    @JvmStatic
    fun isRealImage(image: String?): Boolean {
        return image != "https://www.ynet.co.il/images/CENTRAL_1024_ynet_logo.png" && // Ynet
                image != "https://www.ynet.co.il/images/default_ynetLogo200_200.jpg" &&
                image != "https://rotter.net/ccc/rotter-600x315.jpg" && // Rotter.net
                image != "https://upload.wikimedia.org/wikipedia/he/thumb/c/ce/Maariv.svg/565px-Maariv.svg.png" && // Maariv
                image != "https://www.ifsn.org.il/wp-content/uploads/2018/03/%D7%A2%D7%A8%D7%95%D7%A5-7-%D7%9C%D7%95%D7%92%D7%95.jpg" && // Arutz 7
                image != "https://upload.wikimedia.org/wikipedia/he/thumb/d/db/Calcalist.svg/362px-Calcalist.svg.png" && // Calcalist
                image != "https://upload.wikimedia.org/wikipedia/he/thumb/c/cb/Kikar_logo.gif/200px-Kikar_logo.gif" && // Kikar
                image != "https://kavimvenekudot.files.wordpress.com/2018/02/d79cd795d792d795-d799d7a9d7a8d790d79c-d794d799d795d79d.jpg" && // Israel Today
                image != "https://www.jds-law.co.il/wp-content/uploads/2018/02/3.png" && // Walla
                image != "https://hakolhayehudi.co.il/Uploads/2017/06/foQh9L9D0qDtZG.jpg" && // Haaretz
                image != "https://www.uveye.com/wp-content/uploads/2019/07/TheMarker_Logo.svg.png" && // The Marker
                image != "https://upload.wikimedia.org/wikipedia/he/5/56/N12_website_logo.svg" && // N12
                image != "https://upload.wikimedia.org/wikipedia/he/thumb/d/dc/Globes_logo.svg/512px-Globes_logo.svg.png" && // Globes
                image != "https://www.0404.co.il/wp-content/uploads/2016/12/logo_heb.png" // 0404
    }

    // TODO: Check if work with every url
    @JvmStatic
    fun getBitmapFromURL(src: String?): Bitmap? {
        // Any IOException, including a malformed address or a failed connection, is printed and
        // turns into null. HTTPS works, since HttpsURLConnection extends HttpURLConnection.
        try {
            val url = URL(src)
            val connection = url.openConnection() as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream
            // The stream is closed after decoding. BitmapFactory returns null when the bytes are
            // not a decodable image.
            return input.use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Reads the whole response body as UTF-8 text, one list entry per line without line
     * terminators. An empty body gives an empty list, and any exception gives null.
     */
    @JvmStatic
    fun getTextFromWeb(urlString: String?): List<String>? {
        val lines = ArrayList<String>()

        try {
            val url = URL(urlString)
            val conn = url.openConnection()
            conn.getInputStream().use { inputStream ->
                val br = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
                // readLine returns null only at end of stream, which ends the loop.
                var line: String? = br.readLine()
                while (line != null) {
                    lines.add(line)
                    line = br.readLine()
                }
            }
            return lines
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Reads the stream to its end into memory and decodes the bytes as UTF-8. The stream is not
     * closed here, so the caller still owns it.
     */
    @Throws(IOException::class)
    fun inputStreamToString(input: InputStream): String {
        return input.readBytes().toString(StandardCharsets.UTF_8)
    }

    /**
     * Draws 40 positions and stores them as JSON under "random_list", replacing any earlier list.
     * Duplicates are possible, since each draw is independent.
     */
    @JvmStatic
    fun initRandomPos() {
        val adsList = ArrayList<String>()

        for (i in 1..40) {
            adsList.add(generateRandomPos())
        }

        Log.d("initRandomPos", "list.size: " + adsList.size)
        // checkRandomPos later removes entries from this stored list one by one.
        SharedData.getInstance().setPrefString("random_list", Gson().toJson(adsList))
    }

    // Two-digit position from 01 to 59
    private fun generateRandomPos(): String {
        // The range is inclusive at both ends, so values run from 1 to 59.
        var random = (1..59).random().toString()

        // Example: 7 becomes "07", while 42 stays "42".
        if (random.length == 1) {
            random = "0$random"
        }

        Log.d("generateRandomPos", "random: $random")

        return random
    }

    /**
     * An empty or missing preference gives null rather than an empty list.
     */
    private fun getRandomList(): ArrayList<String>? {
        val json = SharedData.getInstance().getPrefString("random_list", "")

        if (json.isNotEmpty()) {
            val type = object : TypeToken<ArrayList<String>>() {}.type
            return Gson().fromJson<ArrayList<String>>(json, type)
        }

        return null
    }

    /**
     * Reads the last stored JSON under "current_corona_data". With nothing stored, it returns a
     * default-constructed NewCovid19Response.
     */
    fun getCurrentCoronaData(): NewCovid19Response {
        val json = SharedData.getInstance().getPrefString("current_corona_data", "")

        if (json.isNotEmpty()) {
            val type = object : TypeToken<NewCovid19Response>() {}.type
            return Gson().fromJson<NewCovid19Response>(json, type)
        }

        return NewCovid19Response()
    }

    /**
     * Returns true and consumes the first stored entry equal to substring. The comparison is on
     * exact strings, so callers must pass two-digit text such as "07".
     */
    @JvmStatic
    fun checkRandomPos(substring: String): Boolean {
        // Requires initRandomPos to have stored a list; with no stored list, the !! throws
        // NullPointerException.
        val randomList = getRandomList()!!

        for (num in randomList) {
            if (substring == num) {
                // The method returns right after the removal, so iteration never continues over
                // the changed list. A value drawn twice in initRandomPos can match twice.
                randomList.remove(num)
                SharedData.getInstance().setPrefString("random_list", Gson().toJson(randomList))
                // The shortened list is saved at once, so a consumed position stays consumed
                // across restarts.
                return true
            }
        }

        return false
    }

    /**
     * Maps five English place names to Hebrew spellings. Any other input is returned unchanged.
     */
    @JvmStatic
    fun translateCitName(engName: String): String {
        return when (engName) {
            "Beersheba" -> "באר שבע"
            "Tel Aviv District" -> "תל אביב"
            "Eilat" -> "אילת"
            "Haifa" -> "חיפה"
            "Jerusalem" -> "ירושלים"
            else -> engName
        }
    }

}
