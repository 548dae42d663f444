/*
 * Robolectric tests that start MainActivity against canned HTTP answers and check what the corona,
 * currency and weather screens show, and how the app behaves without a network. Answers go into
 * the inherited web map, keyed by URL without its scheme, or are given to serve. Each test then
 * drives the activity by menu clicks, view clicks or a location handed to its mLocationCallback,
 * and waitFor polls until the background answer reaches the views. The report and weather helpers
 * build the JSON bodies, and the fixed figures inside them are the ones the assertions expect.
 */
package com.valbeza

import android.content.Intent
import android.location.Location
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.google.android.gms.location.LocationResult
import com.valbeza.activities.BaseActivity
import com.valbeza.activities.MainActivity
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.TimeUnit

/** Jobs 8, 9, 10 and 15: the corona, currency and weather screens, and the network state. */
class ScreensTest : AppTest() {
    private val corona = "https://covid19-server.chrismichael.now.sh/api/v1/ReportsByCountries/israel"
    private val weatherApi = "https://api.openweathermap.org/data/2.5/"
    private val groupUrl = weatherApi + "group?id=281184,293396,294801,295530,295277&units=metric&appid=" +
        Constants.WEATHER_API_KEY
    /**
     * Its coordinates are the lat and lon in localUrl, so the request the app makes for this
     * location is the one served.
     */
    private val location = Location("gps").apply { latitude = 32.08; longitude = 34.78 }
    private val localUrl = weatherApi + "weather?lat=32.08&lon=34.78&units=metric&appid=" + Constants.WEATHER_API_KEY

    /**
     * Only cases and currently infected vary; deaths 30, recovered 900, mid 40 and critical 12 are
     * fixed, and the corona test expects exactly those figures on screen.
     */
    private fun report(cases: Int, infected: Int) = "{\"report\":{\"country\":\"Israel\",\"cases\":$cases," +
        "\"deaths\":30,\"recovered\":900,\"active_cases\":[{\"criticalStates\":12," +
        "\"currently_infected_patients\":$infected,\"inMidCondition\":40}]}}"

    /**
     * temp_min 19.0 and temp_max 24.06 are fixed, so the card's low and high read 19.0 and 24.1
     * degrees whatever temp is given.
     */
    private fun weather(city: String, temp: Double) = "{\"name\":\"$city\",\"main\":{\"temp\":$temp," +
        "\"temp_min\":19.0,\"temp_max\":24.06,\"feels_like\":20.0,\"humidity\":60}," +
        "\"weather\":[{\"description\":\"clear sky\",\"icon\":\"01d\"}]}"

    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Fails with a NullPointerException if no fragment carries the tag, and requireView throws if
     * the fragment has no view yet.
     */
    private fun MainActivity.screen(tag: String): View = supportFragmentManager.findFragmentByTag(tag)!!.requireView()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * A RecyclerView makes its row views only when laid out, so the list is measured with spec 0,
     * which is UNSPECIFIED, and laid out in a 1000 by 2000 box before its children are read.
     */
    private fun laidOut(list: RecyclerView) = list.apply { measure(0, 0); layout(0, 0, 1000, 2000) }

    @Test
    fun coronaScreenShowsStoredFiguresThenStoresTheAnswer() {
        // The stored report, 100 cases and 50 infected, is what the screen must show before the
        // fresh answer arrives.
        SharedData.getInstance().setPrefString("current_corona_data", report(100, 50))
        // The two-second delay keeps the answer from landing before the stored figures are
        // checked.
        web[corona.substringAfter("://")] = MockResponse().setBody(report(1200, 270))
            .setBodyDelay(2, TimeUnit.SECONDS)
        val activity = main()
        shadowOf(activity).clickMenuItem(R.id.open_corona_data)
        shadowOf(Looper.getMainLooper()).idle()
        val screen = activity.screen("CoronaDataFragment")
        assertTrue(screen.isShown)
        assertEquals("100", screen.text(R.id.cases))
        assertEquals("50", screen.text(R.id.currently_cases))

        // waitFor polls until the delayed answer's 1200 replaces the stored 100.
        waitFor("the answer") { screen.text(R.id.cases) == "1200" }
        assertEquals(listOf("900", "30", "270", "40", "12"),
            listOf(R.id.recovered, R.id.deaths, R.id.currently_cases, R.id.mid_state, R.id.critical_state)
                .map { screen.text(it) })
        // The fresh answer has also replaced the stored report.
        assertEquals(1200, Utils.getCurrentCoronaData().report!!.cases)
    }

    @Test
    fun currencyScreenListsTheBankOfIsraelRates() {
        fun currency(name: String, code: String, rate: String, change: String) =
            "<CURRENCY><NAME>$name</NAME><UNIT>1</UNIT><CURRENCYCODE>$code</CURRENCYCODE>" +
                "<COUNTRY>$name</COUNTRY><RATE>$rate</RATE><CHANGE>$change</CHANGE></CURRENCY>"
        serve("https://www.boi.org.il/currency.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><CURRENCIES>" +
            "<LAST_UPDATE>2020-05-01</LAST_UPDATE>" + currency("Dollar", "USD", "3.512", "-0.284") +
            currency("Euro", "EUR", "3.845", "0.155") + "</CURRENCIES>", "text/xml")
        val activity = main()
        shadowOf(activity).clickMenuItem(R.id.open_currency_data)
        // Safe calls, because the fragment, its view or its adapter may not exist yet while the
        // XML is fetched.
        waitFor("two currencies") {
            activity.supportFragmentManager.findFragmentByTag("CurrenciesFragment")?.view
                ?.findViewById<RecyclerView>(R.id.currency_recycler)?.adapter?.itemCount == 2
        }
        val screen = activity.screen("CurrenciesFragment")
        assertEquals(View.GONE, screen.findViewById<View>(R.id.currenciesProgress).visibility)
        val list = laidOut(screen.findViewById(R.id.currency_recycler))
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        // The titles are not the NAME text sent, Dollar and Euro, but the app's own names, kept in
        // feed order.
        assertEquals(listOf("דולר אמריקאי", "יורו"), rows.map { it.text(R.id.currency_title) })
        assertEquals(listOf("3.512", "3.845"), rows.map { it.text(R.id.currency_rate) })
        assertEquals(listOf("-0.284", "0.155"), rows.map { it.text(R.id.currency_change) })
        assertEquals(listOf(R.drawable.usd_flag, R.drawable.eur_flag), rows.map {
            shadowOf(it.findViewById<AppCompatImageView>(R.id.currency_flag).drawable).createdFromResId
        })
    }

    @Test
    fun weatherCardShowsTheLocalWeatherOpensFiveCitiesAndHides() {
        serve(localUrl, weather("Tel Aviv", 21.43), "application/json")
        serve(groupUrl, "{\"cnt\":5,\"list\":[" + listOf("Beersheba", "Tel Aviv District", "Eilat", "Haifa",
            "Jerusalem").joinToString(",") { weather(it, 25.0) } + "]}", "application/json")
        val activity = main()
        // The location goes straight to the activity's callback with no location service involved,
        // and makes the app ask for localUrl.
        activity.mLocationCallback!!.onLocationResult(LocationResult.create(listOf(location)))
        val list = activity.screen("NewsListFragment")
        waitFor("the weather card") { list.text(R.id.city_name) == "Tel Aviv" }
        // 21.43 shows as 21.4: one decimal, then a degree sign.
        assertEquals("21.4\u00B0", list.text(R.id.current_weather))
        assertEquals("clear sky", list.text(R.id.description))
        // Low then high, each to one decimal, so 24.06 shows as 24.1.
        assertEquals("19.0\u00B0 / 24.1\u00B0", list.text(R.id.h_L_of_day))
        assertEquals(View.GONE, list.findViewById<View>(R.id.weather_layout_progress).visibility)

        list.findViewById<View>(R.id.weather_included).performClick()
        waitFor("five cities") {
            activity.supportFragmentManager.findFragmentByTag("WeatherFragment")?.view
                ?.findViewById<RecyclerView>(R.id.weather_recycler)?.adapter?.itemCount == 5
        }
        val cities = laidOut(activity.screen("WeatherFragment").findViewById(R.id.weather_recycler))
        // The first city of the answer comes first, under the app's own name for it rather than
        // the name sent.
        assertEquals("באר שבע", cities.getChildAt(0).text(R.id.city_name))
        assertEquals("25.0\u00B0", cities.getChildAt(0).text(R.id.current_weather))

        val card = list.findViewById<SwipeRevealLayout>(R.id.swipe_included_container)
        // Opened without animation, so no frames need to run before the click.
        card.open(false)
        list.findViewById<View>(R.id.included_second_layout).performClick()
        // A click on the layout behind the front hides the whole card.
        assertEquals(View.GONE, card.visibility)
    }

    @Test
    fun weatherScreenBeforeALocationAsksNothing() {
        val activity = main()
        activity.screen("NewsListFragment").findViewById<View>(R.id.weather_included).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val screen = activity.screen("WeatherFragment")
        assertTrue(screen.isShown)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.weathersProgress).visibility)
        // requested holds URLs without their scheme, hence the host prefix.
        assertTrue(requested.none { it.startsWith("api.openweathermap.org") })
    }

    @Test
    fun aFailedFiveCityAnswerStopsTheSpinnerAndLateAnswersShowNowhere() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        activity.mLocationCallback!!.onLocationResult(LocationResult.create(listOf(location)))
        val card = activity.screen("NewsListFragment").findViewById<View>(R.id.weather_included)
        card.performClick()
        // Nothing is served for the weather URLs at this point, yet the five-city spinner must
        // still go away.
        waitFor("the spinner stops") { activity.screen("WeatherFragment").findViewById<View>(R.id.weathersProgress).visibility == View.GONE }

        // the card's, the five cities' and the corona answers come after the activity is gone
        for ((url, body) in listOf(localUrl to weather("Tel Aviv", 21.0), groupUrl to "{\"list\":[]}", corona to report(1, 1)))
            // Each answer waits 500 ms, longer than destroying the activity takes, so all three
            // arrive after it is gone.
            web[url.substringAfter("://")] = MockResponse().setBody(body).setBodyDelay(500, TimeUnit.MILLISECONDS)
        // A second location and click ask again for the card's weather and the five cities'
        // weather, now with delayed answers.
        activity.mLocationCallback!!.onLocationResult(LocationResult.create(listOf(location)))
        card.performClick()
        shadowOf(activity).clickMenuItem(R.id.open_corona_data)
        shadowOf(Looper.getMainLooper()).idle()
        controller.pause().stop().destroy()
        // The corona answer is still stored, though no screen is left to show it.
        waitFor("the corona answer") { Utils.getCurrentCoronaData().report?.cases == 1 }
        Thread.sleep(300) // the two weather answers, asked for just before
        // Runs whatever the late answers posted to the main thread; the test passes only if none
        // of it throws.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun noNetworkFetchesNothingAndTheReceiverTellsTheActivity() {
        checkSources("Ynet")
        wifi(false)
        // not yet shown on screen: no frame moves the clock on to the refresh that replaces this snackbar
        val activity = Robolectric.buildActivity(MainActivity::class.java).create().start().postCreate(null).resume().get()
        waitFor("the no internet snackbar") {
            activity.findViewById<TextView>(R.id.snackbar_text)?.text == "אין אינטרנט לא ניתן לקרוא ידיעות חדשות"
        }
        // A further second of main-thread time passes, and still no request has been made.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(emptyList<String>(), requested.toList())

        // The flag is private to BaseActivity, so it is read by reflection.
        val connected = BaseActivity::class.java.getDeclaredField("isNetworkConnected").apply { isAccessible = true }
        // True then false, so the receiver must follow the network both ways.
        for (on in listOf(true, false)) {
            wifi(on)
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            // Delivers the broadcast to the activity's receiver before the flag is read.
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(on, connected.get(activity))
        }
    }
}
