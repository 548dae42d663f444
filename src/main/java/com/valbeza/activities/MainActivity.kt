/*
 * Hosts every screen of the app as fragments in one container and runs a chained news fetch that
 * feeds the list fragment. The fetch treats `sourcesHasChecked` as a queue of checked sources and
 * always works on its head. `baseJsoupPars` reads that source's RSS feed with Jsoup and keeps
 * items whose links are not yet in `baseDataPerSource`. `parseFullData` then takes those items one
 * at a time, gets a link preview, stores the built news model in Room through `mDbWorkerThread`
 * and shows it in the list. `getFullDataOrNextRss` and `getNextFullDataOrNextRss` advance to the
 * next item, then the next source, then stop. `isInProgress` blocks a second chain from starting,
 * and `showHideProgressBar` clears it and re-arms the news alarm when the chain ends. Location
 * updates run between `onStart` and `onStop` and refresh the list fragment's weather, and
 * `onBackPressed` closes whichever tagged fragment is visible.
 */
package com.valbeza.activities

import android.Manifest
import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.webkit.URLUtil
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valbeza.R
import com.valbeza.SharedData
import com.valbeza.Utils
import com.valbeza.adapters.NewsAdapter
import com.valbeza.fragments.CoronaDataFragment
import com.valbeza.fragments.CurrenciesFragment
import com.valbeza.fragments.FullPageFragment
import com.valbeza.fragments.NewsListFragment
import com.valbeza.fragments.NewsPageFragment
import com.valbeza.fragments.SelectSourceFragment
import com.valbeza.managers.GetDataManager
import com.valbeza.models.BaseNewsModel
import com.valbeza.models.BaseRSSModel
import com.valbeza.models.SourceModel
import com.valbeza.receivers.DeleteDataAlarmReceiver
import com.valbeza.receivers.ResetDataCallback
import com.valbeza.roomDatabase.DbWorkerThread
import com.valbeza.roomDatabase.NewsDatabase
import com.valbeza.roomDatabase.Transformator

import io.github.ponnamkarthik.richlinkpreview.MetaData
import io.github.ponnamkarthik.richlinkpreview.ResponseListener
import io.github.ponnamkarthik.richlinkpreview.RichPreview

import java.io.IOException
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_list.editText_layout
import kotlinx.android.synthetic.main.fragment_list.searchEditText

import org.jetbrains.anko.notificationManager
import org.jsoup.Jsoup
import org.jsoup.select.Elements

/**
 * Request code passed to requestPermissions for both the fine and the coarse location permission,
 * and matched again in onRequestPermissionsResult.
 */
private const val PERMISSION_FINE_LOCATION = 102

/**
 * As a ResetDataCallback, the activity is registered with DeleteDataAlarmReceiver in onCreate, and
 * onDatDeleted reloads the list.
 */
class MainActivity : BaseActivity(), ResetDataCallback {

    /**
     * Created in onCreate, which runs before onStart first uses it to start updates.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    /**
     * Built in onCreate and passed both to requestLocationUpdates and to removeLocationUpdates, so
     * the same instance must stay in place between onStart and onStop.
     */
    var mLocationCallback: LocationCallback? = null
    private var cancelAlarm = false
    /**
     * True while a fetch chain is running; it is written by showHideProgressBar and by
     * refreshAllData, and both refreshAllData and callNewData skip starting a chain while it is
     * set.
     */
    private var isInProgress = false
    /**
     * Remembers whether the selection screen was opened from the menu, so onConfigurationChanged
     * can recreate it in the same mode.
     */
    private var isSelectSourceFromMenu = false
    /**
     * All sources with their checked flags, as read from preferences; getCurrentSources reassigns
     * this field each time it runs.
     */
    private var mSources: ArrayList<SourceModel> = ArrayList()
    /**
     * Maps a source name to the RSS items already handled for it; baseJsoupPars skips links found
     * here, and saveBaseDataPerSource persists the whole map as JSON.
     */
    private var baseDataPerSource: HashMap<String, ArrayList<BaseRSSModel>> = HashMap()
    private var listNewsFrag = NewsListFragment()
    private var newsPageFragment = NewsPageFragment()
    /**
     * A null value means no source selection screen is in use; it is cleared once any source is
     * checked or the selection is confirmed or dismissed.
     */
    private var selectSourceFrag: SelectSourceFragment? = SelectSourceFragment()
    /**
     * The item last opened in the pager; onConfigurationChanged reopens the pager from it in its
     * final branch and unwraps it with !!.
     */
    private var currentNewsModelClicked: BaseNewsModel? = null
    private var mMenu: Menu? = null
    /**
     * Every Room call in this class is posted as a Runnable to this thread, so no database work
     * runs on the UI thread.
     */
    private lateinit var mDbWorkerThread: DbWorkerThread
    private lateinit var mRoomDB: NewsDatabase
    private val mSharedData = SharedData.getInstance()
    /**
     * Created while the activity is constructed on the main thread, so Runnables posted from the
     * database worker to this handler run on the main thread.
     */
    private val mUiHandler = Handler()
    /**
     * Link of the item the user opened; onBackPressed uses it to find that item's adapter position
     * after leaving the pager.
     */
    var linkOfItemClicked = ""
    private var hashOfDataBySrc = HashMap<Int, BaseNewsModel>()
    /**
     * Rebuilt by onBackPressed as a map from adapter position to list item, so the clicked link
     * can be turned back into a position.
     */
    private var hashOfAllData = HashMap<Int, Any>()

    /**
     * Queue of checked sources still to fetch in the current chain; the head is the source being
     * worked on, entries are removed as each one finishes, and an empty queue ends the chain.
     */
    private var sourcesHasChecked: ArrayList<SourceModel> = ArrayList()
    /**
     * Holds the latest known location; both the location callback and getLastLocation write it
     * before asking the list fragment for weather data.
     */
    var locationDetectionResult = LocationDetectionResult()

    /**
     * Runs the handler on the AsyncTask background executor; execute is called from init, so
     * constructing an instance is enough to start it and no result is returned.
     */
    class doAsync(val handler: () -> Unit) : AsyncTask<Void, Void, Void>() {
        init {
            execute()
        }

        override fun doInBackground(vararg params: Void?): Void? {
            handler()
            return null
        }
    }

    /**
     * Smooth scroller that stops with the target view centred in the RecyclerView instead of
     * aligned to an edge.
     */
    class CenterSmoothScroller(context: Context?) : LinearSmoothScroller(context) {
        override fun calculateDtToFit(
            viewStart: Int,
            viewEnd: Int,
            boxStart: Int,
            boxEnd: Int,
            snapPreference: Int
        ): Int {
            // Offset between the centre of the box and the centre of the view; for box 0..1000 and
            // view 1200..1400 it gives 500 - 1300 = -800, which moves the view up until its centre
            // is at 500.
            return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2)
        }
    }

    /**
     * Mutable holder, so the stored location can be replaced without replacing the holder object.
     */
    class LocationDetectionResult {
        var location: Location? = null
    }

    /**
     * Runs when a new intent reaches an activity that is already running, such as a tapped
     * notification; intents flagged "notification" open the item's full page over the current
     * screens.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        listNewsFrag.searchEditText?.let { hideKeyboard(it) }
        if (intent?.getBooleanExtra("notification", false)!!) {
            // The news model arrives as a String extra and is handed unchanged to
            // FullPageFragment.newInstance.
            val newsModel = intent.extras!!.getString("newsModel")!!
            val fragment = FullPageFragment.newInstance(newsModel)
            supportFragmentManager.beginTransaction().add(
                R.id.container,
                fragment,
                "FullPageFragment"
            ).addToBackStack("FullPageFragment").show(fragment).commit()
        }
        // Cancelled for every new intent; an intent without a "notification_id" extra passes -1.
        notificationManager.cancel(intent.getIntExtra("notification_id", -1))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Called before any fragment is created or data is loaded.
        Utils.initRandomPos()
        setSupportActionBar(toolbar)

        toolbar.overflowIcon = ContextCompat.getDrawable(applicationContext, R.drawable.ic_menu)

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // Each location batch stores its first entry and asks the list fragment to refresh its
        // weather.
        mLocationCallback = object : LocationCallback() {
            override fun onLocationResult(p0: LocationResult?) {
                super.onLocationResult(p0)
                p0?.locations?.let {
                    locationDetectionResult.location = it[0]
                    listNewsFrag.getWeatherData()
                }
            }
        }

        //init DB
        mDbWorkerThread = DbWorkerThread("dbWorkerThread")
        // Started before loadData below, which posts its database task to this thread.
        mDbWorkerThread.start()
        mRoomDB = NewsDatabase(this)

        mSources = getCurrentSources()
        baseDataPerSource = GetDataManager.getBaseDataPerSource()
        listNewsFrag = NewsListFragment.newInstance()
        selectSourceFrag = SelectSourceFragment.newInstance(false)
        isSelectSourceFromMenu = false
        // If any source is already checked, the selection screen is dropped and only the list is
        // shown, so it appears only while no source is checked.
        mSources.find { it.isChecked }?.let {
            selectSourceFrag = null
        }

        // Launched from a notification: the list is added together with the full page, and the
        // full page is put on the back stack, so Back leaves the list in place.
        if (intent.getBooleanExtra("notification", false)) {
            currentFocus?.let {
                hideKeyboard(it)
            }
            val newsModel = intent?.extras!!.getString("newsModel")!!
            val fragment = FullPageFragment.newInstance(newsModel)
            supportFragmentManager
                .beginTransaction()
                .add(R.id.container, listNewsFrag, "NewsListFragment")
                .add(
                    R.id.container,
                    fragment,
                    "FullPageFragment"
                ).addToBackStack("FullPageFragment").show(fragment).commit()
        } else {
            // No source checked yet: the list is added first and the selection screen is layered
            // above it in the same container.
            if (selectSourceFrag != null) {
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.enter_from_right,
                        R.anim.exit_to_left,
                        R.anim.enter_from_left,
                        R.anim.exit_to_right
                    )
                    .add(
                        R.id.container, listNewsFrag, "NewsListFragment"
                    )
                    .show(listNewsFrag)
                    .add(
                        R.id.container, selectSourceFrag!!, "SelectSourceFragment"
                    )
                    .commit()
            } else {
                supportFragmentManager.beginTransaction()
                    .add(
                        R.id.container, listNewsFrag, "NewsListFragment"
                    )
                    .show(listNewsFrag)
                    .commit()
            }
        }
        // Loads stored items and then starts a network refresh, but only when at least one source
        // is checked.
        loadData()
        // DeleteDataAlarmReceiver.setListener registers this activity, so a later data reset calls
        // onDatDeleted.
        Utils.setDeleteDataAlarManager(this, false)
        DeleteDataAlarmReceiver.setListener(this)
    }

    /**
     * Only the first result is checked, and it belongs to the fine location permission, so a grant
     * of coarse location alone does not start updates here.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            PERMISSION_FINE_LOCATION -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocationUpdates()
                    getLastLocation()
                }
            }
        }
    }

    /**
     * Every return to the foreground starts a refresh, unless a chain is already running or there
     * is no network.
     */
    override fun onResume() {
        super.onResume()
        refreshAllData()
    }

    /**
     * Location work runs only while the activity is visible and is stopped again in onStop;
     * without permission, the user is asked for it.
     */
    override fun onStart() {
        super.onStart()
        if (hasLocationPermission()) {
            startLocationUpdates()
            getLastLocation()
        } else {
            requestLocationPermissions()
        }
    }

    override fun onStop() {
        stopLocationUpdates()
        super.onStop()
    }

    /**
     * Called only after a permission check in onStart or after a grant in
     * onRequestPermissionsResult; it uses the default LocationRequest.
     */
    @SuppressLint("MissingPermission")
    fun startLocationUpdates() {
        fusedLocationClient.requestLocationUpdates(
            LocationRequest.create(),
            mLocationCallback,
            null
        )
    }

    private fun stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(mLocationCallback)
    }

    @SuppressLint("MissingPermission")
    fun getLastLocation() {
        if (hasLocationPermission()) {
            fusedLocationClient.lastLocation
                .addOnSuccessListener { location: Location? ->
                    location?.let {
                        locationDetectionResult.location = it
                        listNewsFrag.getWeatherData()
                    }
                }
        } else {
            requestLocationPermissions()
        }
    }

    /**
     * Either permission is enough, so coarse-only access still counts as having permission.
     */
    fun hasLocationPermission(): Boolean {
        return ActivityCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestLocationPermissions() {
        ActivityCompat.requestPermissions(
            this, arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ), PERMISSION_FINE_LOCATION
        )
    }

    /**
     * Hides the keyboard through the window token of the given view.
     */
    private fun hideKeyboard(view: View) {
        val inputMethodManager =
            view.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Rebuilds the fragment stack for the new configuration, based on which screen is visible, in
     * this order: full page, selection screen, list alone, and otherwise the pager.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reloaded first so that a source checked in the meantime drops the selection screen
        // before the branches below run.
        mSources = getCurrentSources()
        mSources.find { it.isChecked }?.let {
            selectSourceFrag = null
        }
        // Removing and re-adding in two commits detaches the fragment and attaches it again, so
        // its view is created again for the new configuration.
        if (supportFragmentManager.findFragmentByTag("FullPageFragment") != null && supportFragmentManager.findFragmentByTag(
                "FullPageFragment"
            )!!.isVisible
        ) {
            val fragment = supportFragmentManager.findFragmentByTag("FullPageFragment")!!
            supportFragmentManager
                .beginTransaction()
                .remove(fragment)
                .commit()
            supportFragmentManager.beginTransaction().add(
                R.id.container,
                fragment,
                "FullPageFragment"
            ).show(fragment).commit()
            // Returns early because loadData has already run here; falling through would call it
            // again at the end.
            loadData()
            return
        } else if (selectSourceFrag != null) {
            supportFragmentManager.beginTransaction()
                .remove(selectSourceFrag!!)
                .remove(listNewsFrag)
                .commit()
            // Recreated with the saved menu flag, so Back still treats a menu-opened selection as
            // unsaved.
            selectSourceFrag = SelectSourceFragment.newInstance(isSelectSourceFromMenu)
            listNewsFrag = NewsListFragment.newInstance()
            supportFragmentManager.beginTransaction()
                .setCustomAnimations(
                    R.anim.enter_from_right,
                    R.anim.exit_to_left,
                    R.anim.enter_from_left,
                    R.anim.exit_to_right
                )
                .add(
                    R.id.container, listNewsFrag, "NewsListFragment"
                )
                .show(listNewsFrag)
                .add(
                    R.id.container, selectSourceFrag!!, "SelectSourceFragment"
                )
                .commit()

        } else if (supportFragmentManager.findFragmentByTag("NewsListFragment") != null && supportFragmentManager.findFragmentByTag(
                "NewsListFragment"
            )!!.isVisible && (supportFragmentManager.findFragmentByTag("NewsPageFragment") == null || !supportFragmentManager.findFragmentByTag(
                "NewsPageFragment"
            )!!.isVisible)
        ) {
            // The list is visible and the pager is absent or hidden, so only a fresh list fragment
            // is needed.
            supportFragmentManager.beginTransaction().remove(listNewsFrag).commit()
            listNewsFrag = NewsListFragment.newInstance()
            supportFragmentManager.beginTransaction().add(
                R.id.container, listNewsFrag, "NewsListFragment"
            ).show(listNewsFrag).commit()
            loadData()
            return
        } else {
            // The remaining case is the pager; it is removed and reopened for the last clicked
            // item, which must be non-null here.
            supportFragmentManager.beginTransaction()
                .remove(newsPageFragment)
                .commit()
            fetchDataBySrcAndOpenIt(currentNewsModelClicked!!)
        }
        // Runs after the selection-screen and pager branches.
        loadData()
    }

    /**
     * Long, centred snackbar shown instead of starting a fetch when there is no network.
     */
    private fun noInternetMessage() {
        val snackbar =
            Snackbar.make(findViewById(android.R.id.content), "אין אינטרנט לא ניתן לקרוא ידיעות חדשות", Snackbar.LENGTH_LONG)
        val snackbarView: View = snackbar.view
        val textView = snackbarView.findViewById<TextView>(R.id.snackbar_text)
        textView.gravity = Gravity.CENTER
        textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        snackbar.show()
    }

    /**
     * Shown when a selection screen opened from the menu is left with Back without confirming it.
     */
    private fun notSaveMessage() {
        val snackbar =
            Snackbar.make(findViewById(android.R.id.content), "השינויים לא נשמרו", Snackbar.LENGTH_LONG)
        val snackbarView: View = snackbar.view
        val textView = snackbarView.findViewById<TextView>(R.id.snackbar_text)
        textView.gravity = Gravity.CENTER
        textView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        snackbar.show()
    }

    private fun clearList() {
        listNewsFrag.clearAll()
    }

    /**
     * Starts fetchAllDBDataAndCallNew only when at least one source in mSources is checked; with
     * none checked, nothing is loaded.
     */
    fun loadData() {
        var isThereAtLeastOneChecked = false
        mSources.forEach {
            if (it.isChecked) isThereAtLeastOneChecked = true
        }
        if (isThereAtLeastOneChecked) {
            fetchAllDBDataAndCallNew()
        }
    }

    /**
     * Keeps the menu and, for AppCompat's MenuBuilder, turns on icons for overflow items.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        mMenu = menu
        menuInflater.inflate(R.menu.menu_main, menu)
        if (menu is MenuBuilder) {
            menu.setOptionalIconsVisible(true)
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Uses the toolbar's second child only when it is the ActionMenuView; anything else, or a
     * missing child, leaves the toolbar untouched.
     */
    private fun animateToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar) ?: return

        val view = toolbar.getChildAt(1) ?: return
        if (view is ActionMenuView) {
            popAnim(view, 60, 10)
        }
    }

    /**
     * Starts the view at 70% opacity and scale and animates it to full size with an overshoot
     * interpolator, so it briefly grows past its size.
     */
    private fun popAnim(
        v: View,
        startDelay: Long,
        duration: Long
    ) {
        with(v) {
            alpha = 0.7f
            scaleX = 0.7f
            scaleY = 0.7f
            animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setStartDelay(startDelay)
                .setDuration(duration)
                .setInterpolator(
                    AnimationUtils.loadInterpolator(
                        this@MainActivity,
                        android.R.interpolator.overshoot
                    )
                )
                .start()
        }
    }

    /**
     * Runs each time the menu is shown: the toolbar pops, the notification item mirrors the
     * "get_notifications" preference and the version item shows the installed versionName.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        animateToolbar()

        menu?.findItem(R.id.get_notif)
            ?.let { it.isChecked = mSharedData.getPrefBoolean("get_notifications", false) }

        menu?.findItem(R.id.version_item)?.let { menuItem ->
            menuItem.title =
                "גרסה: ${this.packageManager?.getPackageInfo(packageName, 0)?.versionName}"
        }
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Returns true for every item, including ones not handled below.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Opens the search field when it is not visible and closes it otherwise, reloads the
            // list's data from the database and asks for the keyboard.
            R.id.action_search -> {
                animateVisibility(
                    listNewsFrag.editText_layout,
                    !listNewsFrag.editText_layout.visibility.equals(View.VISIBLE)
                )
                listNewsFrag.fetchAllDataBySrcFromDb(false)
                showKeyboard(listNewsFrag.searchEditText)
                listNewsFrag.searchEditText.requestFocus()
            }
            R.id.go_to_select -> {
                // Opened from the menu and placed on the back stack; onBackPressed pops it and
                // treats the changes as unsaved.
                selectSourceFrag = SelectSourceFragment.newInstance(true)
                isSelectSourceFromMenu = true
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.enter_from_right,
                        R.anim.exit_to_left,
                        R.anim.enter_from_left,
                        R.anim.exit_to_right
                    )
                    .add(
                        R.id.container, selectSourceFrag!!, "SelectSourceFragment"
                    )
                    .addToBackStack("SelectSourceFragment")
                    .commit()
            }
            R.id.open_corona_data -> {
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.enter_from_right,
                        R.anim.exit_to_left,
                        R.anim.enter_from_left,
                        R.anim.exit_to_right
                    )
                    .add(
                        R.id.container, CoronaDataFragment.newInstance(), "CoronaDataFragment"
                    )
                    .addToBackStack("CoronaDataFragment")
                    .commit()
            }
            R.id.open_currency_data -> {
                supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.anim.enter_from_right,
                        R.anim.exit_to_left,
                        R.anim.enter_from_left,
                        R.anim.exit_to_right
                    )
                    .add(
                        R.id.container, CurrenciesFragment.newInstance(), "CurrenciesFragment"
                    )
                    .addToBackStack("CurrenciesFragment")
                    .commit()
            }
            R.id.get_notif -> {
                // Toggles notifications; turning them on opens the interval popup.
                changeItemState(item)
            }
        }
        return true
    }

    /**
     * toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown.
     */
    private fun showKeyboard(view: View) {

        val inputMethodManager =
            view.context?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
    }

    /**
     * Shows a popup with three mutually exclusive interval options, stored in milliseconds under
     * "interval_time": 60000 is one minute, 180000 three and 300000 five.
     */
    private fun openSelectInterval() {
        val inflater = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflate the custom layout/view
        val customView = inflater.inflate(R.layout.popup_window, null)

        /*
            public PopupWindow (View contentView, int width, int height)
                Create a new popup window which can display the contentView.
                The dimension of the window must be passed to this constructor.

                The popup does not provide any background. This should be handled
                by the content view.

            Parameters
                contentView : the popup's content
                width : the popup's width
                height : the popup's height
        */
        // Initialize a new instance of popup window
        val mPopupWindow = PopupWindow(
            customView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Focusable with outside touches enabled, so a touch outside the popup or the back key
        // dismisses it.
        mPopupWindow.isOutsideTouchable = true
        mPopupWindow.isFocusable = true
        mPopupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mPopupWindow.elevation = 5.0f
        }
        val oneMinute = customView.findViewById<CheckedTextView>(R.id.one_minute)
        val fiveMinute = customView.findViewById<CheckedTextView>(R.id.five_minute)
        val threeMinute = customView.findViewById<CheckedTextView>(R.id.there_minute)
        val ok = customView.findViewById<AppCompatTextView>(R.id.ok)
        val close = customView.findViewById<ImageView>(R.id.close)

        // The preference defaults to 600000, which matches none of the three values, so on first
        // use no option is checked.
        if (SharedData.getInstance().getPrefLong("interval_time", 600000L) == 60000L) {
            oneMinute.isChecked = true
            oneMinute.setCheckMarkDrawable(R.drawable.checked)
        } else if (SharedData.getInstance().getPrefLong("interval_time", 600000L) == 180000L) {
            threeMinute.isChecked = true
            threeMinute.setCheckMarkDrawable(R.drawable.checked)
        } else if (SharedData.getInstance().getPrefLong("interval_time", 600000L) == 300000L) {
            fiveMinute.isChecked = true
            fiveMinute.setCheckMarkDrawable(R.drawable.checked)
        }


        // The three listeners act as a radio group: the tapped option gets the check mark and any
        // other checked option is cleared.
        oneMinute.setOnClickListener {
            oneMinute.setCheckMarkDrawable(R.drawable.checked)
            oneMinute.isChecked = true
            if (fiveMinute.isChecked) {
                fiveMinute.isChecked = false
                fiveMinute.checkMarkDrawable = null
            }
            if (threeMinute.isChecked) {
                threeMinute.isChecked = false
                threeMinute.checkMarkDrawable = null
            }
        }
        threeMinute.setOnClickListener {
            threeMinute.setCheckMarkDrawable(R.drawable.checked)
            threeMinute.isChecked = true
            if (fiveMinute.isChecked) {
                fiveMinute.isChecked = false
                fiveMinute.checkMarkDrawable = null
            }
            if (oneMinute.isChecked) {
                oneMinute.isChecked = false
                oneMinute.checkMarkDrawable = null
            }
        }
        fiveMinute.setOnClickListener {
            fiveMinute.setCheckMarkDrawable(R.drawable.checked)
            fiveMinute.isChecked = true
            if (threeMinute.isChecked) {
                threeMinute.isChecked = false
                threeMinute.checkMarkDrawable = null
            }
            if (oneMinute.isChecked) {
                oneMinute.isChecked = false
                oneMinute.checkMarkDrawable = null
            }
        }

        // Closing with the X turns the notification preference off as well as dismissing the
        // popup.
        close.setOnClickListener {
            mSharedData.setPrefBoolean("get_notifications", false)
            mPopupWindow.dismiss()
        }
        // Stores the chosen interval and dismisses the popup; with no option chosen, it stays open
        // and shows a short snackbar.
        ok.setOnClickListener {
            if (oneMinute.isChecked) {
                SharedData.getInstance().setPrefLong("interval_time", 60000L)
                mPopupWindow.dismiss()
            } else if (threeMinute.isChecked) {
                SharedData.getInstance().setPrefLong("interval_time", 180000L)
                mPopupWindow.dismiss()
            } else if (fiveMinute.isChecked) {
                SharedData.getInstance().setPrefLong("interval_time", 300000L)
                mPopupWindow.dismiss()
            } else {
                Snackbar.make(findViewById(android.R.id.content), "יש צורך לבחור זמן תדירות להתראות", Snackbar.LENGTH_SHORT).show()
            }
        }

        // Any dismissal with no option checked, including a touch outside, turns the notification
        // preference off again.
        mPopupWindow.setOnDismissListener {
            if (!oneMinute.isChecked && !threeMinute.isChecked && !fiveMinute.isChecked) {
                mSharedData.setPrefBoolean("get_notifications", false)
            }
        }

        // Finally, show the popup window on app
        mPopupWindow.showAtLocation(
            container, // Location to display popup window
            Gravity.CENTER, // Exact position of layout to display popup
            0, // X offset
            0 // Y offset
        )
    }

    /**
     * Stores the new checked state; turning notifications off also sets the interval to -1.
     */
    private fun changeItemState(item: MenuItem) {
        item.isChecked = !item.isChecked
        mSharedData.setPrefBoolean("get_notifications", item.isChecked)
        if (item.isChecked)openSelectInterval() else SharedData.getInstance().setPrefLong("interval_time", -1L)
    }

    /**
     * Starts a fetch chain on the calling thread; fetchAllDBDataAndCallNew posts it to the main
     * thread after the stored items are shown.
     */
    internal fun callNewData() {
        // The news alarm stays stopped while a chain runs; showHideProgressBar(false) sets it
        // again when the chain ends.
        Utils.stopCallNewsAlarmManager(this)
        if (!Utils.isNetworkAvailable(this)) {
            noInternetMessage()
            return
        }
        if (!isInProgress) {
            mSources = getCurrentSources()
            // Snapshot of the checked sources; the chain then removes each source from this copy
            // as it finishes, without changing mSources.
            sourcesHasChecked = ArrayList(mSources.filter { it.isChecked })
            Log.d("refreshAllDataSync", "sourcesHasChecked.size = ${sourcesHasChecked.size}")
            if (sourcesHasChecked.isNotEmpty()) {
                showHideProgressBar(true)
                listNewsFrag.showShimmerIfNeed()
                parseBaseRss()
            } else {
                showHideProgressBar(false)
                listNewsFrag.hideShimmer()
            }
        }
    }

    /**
     * Like callNewData, except that it sets isInProgress at once and runs the start of the chain
     * in a background task.
     */
    private fun refreshAllData() {
        Utils.stopCallNewsAlarmManager(this)
        if (!Utils.isNetworkAvailable(this)) {
            noInternetMessage()
            return
        }
        if (!isInProgress) {
            // Taken before the task runs, so callNewData starts no second chain meanwhile.
            isInProgress = true
            doAsync {
                mSources = getCurrentSources()
                sourcesHasChecked = ArrayList(mSources.filter { it.isChecked })

                Log.d("refreshData", "sourcesHasChecked.size = ${sourcesHasChecked.size}")
                if (sourcesHasChecked.isNotEmpty()) {
                    showHideProgressBar(true)
                    listNewsFrag.showShimmerIfNeed()
                    parseBaseRss()
                } else {
                    showHideProgressBar(false)
                    listNewsFrag.hideShimmer()
                }
            }
        }
    }

    /**
     * Always processes the source at the head of sourcesHasChecked, which the callers keep
     * non-empty.
     */
    private fun parseBaseRss() {
        baseJsoupPars()
    }

    /**
     * Handles the head of the list: items published within the last four days get a link preview,
     * and older ones are skipped without any network call.
     */
    private fun parseFullData(baseRSSModelList: ArrayList<BaseRSSModel>) {
        val baseRSSModel = baseRSSModelList[0]
        showHideProgressBar(true)
        // For example, an item from five days ago has a time below now minus four days, so the
        // else branch moves straight to the next item.
        if (Utils.getFixedPubDate(baseRSSModel.pubDate, baseRSSModel.sourceName)!! > System.currentTimeMillis() - TimeUnit.DAYS.toMillis(
                4
            )
        ) {
            val richPreview =
                RichPreview(object : ResponseListener {
                    override fun onData(metaData: MetaData) {
                        val newsModel = GetDataManager.createNewsModel(
                            this@MainActivity,
                            baseRSSModel,
                            metaData
                        )
                        // The item is recorded as seen before insertion, then the row is read back
                        // by link and pushed into the list, and only after that does the chain
                        // move to the next item.
                        saveListOfBaseRss(baseRSSModel)
                        insertDataInDb(newsModel)
                        fetchDataByLinkFromDb(baseRSSModel)
                        getNextFullDataOrNextRss(
                            baseRSSModelList,
                            baseRSSModel
                        )
                    }

                    // A failed preview is not added to baseDataPerSource, so a later run offers
                    // the same link again.
                    override fun onError(e: java.lang.Exception) {
                        //handle error
                        Log.d("parseFullData", "onError: ${e.message}")
                        getNextFullDataOrNextRss(baseRSSModelList, baseRSSModel)
                    }
                })
            // Only one preview is requested at a time; the next item starts from within onData or
            // onError.
            richPreview.getPreview(baseRSSModel.link)
        } else {
            getNextFullDataOrNextRss(baseRSSModelList, baseRSSModel)
        }
    }

    /**
     * Called once a feed has been read: with no new items, the source leaves the queue and the
     * next source starts; otherwise its items are processed.
     */
    private fun getFullDataOrNextRss(
        newDataToParse: ArrayList<BaseRSSModel>,
        sourceName: String,
        isError: Boolean
    ) {
        if (newDataToParse.isEmpty()) {
            // If no queued source has this name, find returns null and remove changes nothing.
            sourcesHasChecked.remove(sourcesHasChecked.find { it.name == sourceName })

            if (sourcesHasChecked.isEmpty()) {
                showHideProgressBar(false)
                // Both callers in this class pass false, so from here the chain ends by hiding
                // only the progress bar.
                if (isError) {
                    listNewsFrag.hideShimmer()
                    listNewsFrag.showHideNoDataTitle(ArrayList())
                }
                return
            }
            parseBaseRss()
        } else {
            parseFullData(newDataToParse)
        }
    }

    /**
     * Drops the finished head item; for [a, b], finishing a leaves [b] and parses b, and finishing
     * b leaves [], which ends this source.
     */
    private fun getNextFullDataOrNextRss(
        baseRSSModelList: ArrayList<BaseRSSModel>,
        baseRSSModel: BaseRSSModel
    ) {
        if (baseRSSModelList.size > 0) {
            baseRSSModelList.removeAt(0)
        }
        if (baseRSSModelList.size > 0) {
            parseFullData(baseRSSModelList)
        } else {
            sourcesHasChecked.remove(sourcesHasChecked.find { it.name == baseRSSModel.sourceName })
            // When no sources remain, the chain ends and the progress flag is cleared.
            if (sourcesHasChecked.size > 0) {
                parseBaseRss()
            } else {
                Log.d("getNextFullDataOrNextRss", "FINISH")
                showHideProgressBar(false)
            }
        }
    }

    /**
     * Adds the item only when its source already has a list, which baseJsoupPars creates, and then
     * rewrites the whole map to preferences for each item.
     */
    private fun saveListOfBaseRss(baseRSSModel: BaseRSSModel) {
        baseDataPerSource[baseRSSModel.sourceName]?.add(baseRSSModel)
        saveBaseDataPerSource()
    }

    private fun saveBaseDataPerSource() {
        val map =
            object : TypeToken<HashMap<String, ArrayList<BaseRSSModel>>>() {}.type

        mSharedData.setPrefString("base_rss_by_source", Gson().toJson(baseDataPerSource, map))
    }

    /**
     * The insert runs on the database worker; its result is not read here.
     */
    private fun insertDataInDb(newsModel: BaseNewsModel) {
        val task = Runnable { mRoomDB.newsDao().insert(Transformator.newsToEntity(newsModel)) }
        mDbWorkerThread.postTask(task)
    }

    /**
     * Updates the row on the worker thread and refreshes the item in the pager or in the list,
     * depending on where the change came from.
     */
    fun updateDataInDb(newsModel: BaseNewsModel, isFromPageFrag: Boolean) {
        val task = Runnable {
            // update's result is the number of rows changed; the fragment is refreshed only when
            // exactly one row was updated.
            if (mRoomDB.newsDao().update(Transformator.newsToEntity(newsModel)) != 1) return@Runnable
            if (isFromPageFrag)
                newsPageFragment.upDateDataById(this@MainActivity, newsModel)
            else
                listNewsFrag.upDateDataById(this@MainActivity, newsModel)
        }
        mDbWorkerThread.postTask(task)
    }

    /**
     * Stores the progress state in the field and in the "in_progress" preference, and sets the
     * news alarm again whenever progress is switched off.
     */
    private fun showHideProgressBar(inProgress: Boolean) {
        isInProgress = inProgress
        mSharedData.setPrefBoolean("in_progress", inProgress)
        if (!isInProgress) Utils.setCallNewsAlarManager(this)

        val tag = "NewsListFragment"
        // The bar is only changed while the list fragment's view is visible, so with the pager
        // open only the flag changes.
        val listFrag = supportFragmentManager.findFragmentByTag(tag) ?: return

        if (listFrag.view != null && listFrag.view!!.visibility == View.VISIBLE) {
            // This can be reached from background threads of the fetch chain, so the view change
            // is posted to the UI thread.
            runOnUiThread {
                // Each branch changes the bar only if it is in the other state, so repeated calls
                // with the same value do nothing.
                if (progressBar_layout.visibility == View.GONE && inProgress) {
                    Log.d("showHideProgressBar", "SHOW")
                    progressBar_layout.visibility = View.VISIBLE
                } else if (progressBar_layout.visibility == View.VISIBLE && !inProgress) {
                    Log.d("showHideProgressBar", "HIDE")
                    progressBar_layout.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Puts the pager on the back stack above the list and tells it which item to scroll to.
     */
    fun showPager(scrollTo: Int) {
        supportFragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.enter_from_left,
                R.anim.exit_to_right
            )
            .add(
                R.id.container,
                newsPageFragment,
                "NewsPageFragment"
            )
            .addToBackStack("NewsPageFragment")
            .show(newsPageFragment)
            .commit()
        // Only the bar is hidden: a fetch chain that is still running keeps isInProgress. This may
        // run on the database worker, so the view change goes through runOnUiThread.
        runOnUiThread { progressBar_layout.visibility = View.GONE }
        newsPageFragment.setPositionToScroll(scrollTo)
    }

    /**
     * Called when the first-run selection is confirmed: it clears the list, loads the new source
     * choice, fetches, and removes the selection screen, which must still be set.
     */
    fun continueFromSelectSourceFragment() {
        clearList()
        mSources = getCurrentSources()
        loadData()
        supportFragmentManager.beginTransaction()
            .remove(selectSourceFrag!!)
            .commit()
        selectSourceFrag = null
    }

    /**
     * Checks the tagged screens from the top down and closes the first visible one; only when none
     * matches does the activity finish.
     */
    override fun onBackPressed() {
        // A selection screen opened from the menu is discarded and popped, and a message says the
        // changes were not saved.
        if ((selectSourceFrag != null && selectSourceFrag!!.isFromMenu())) {
            notSaveMessage()
            selectSourceFrag = null
            supportFragmentManager.popBackStack()
            return
        }

        if (supportFragmentManager.findFragmentByTag("imageFrag") != null && supportFragmentManager.findFragmentByTag(
                "imageFrag"
            )!!.isVisible
        ) {
            supportFragmentManager.popBackStack()
            return
        }
        if (supportFragmentManager.findFragmentByTag("webFrag") != null && supportFragmentManager.findFragmentByTag(
                "webFrag"
            )!!.isVisible
        ) {
            supportFragmentManager.popBackStack()
            return
        }
        // The full page is removed directly rather than popped, so a back stack entry added for it
        // in onNewIntent or onCreate is not popped here.
        if (supportFragmentManager.findFragmentByTag("FullPageFragment") != null && supportFragmentManager.findFragmentByTag(
                "FullPageFragment"
            )!!.isVisible
        ) {
            supportFragmentManager
                .beginTransaction()
                .remove(supportFragmentManager.findFragmentByTag("FullPageFragment")!!)
                .commit()
            return
        }
        // Leaving the pager: the back stack is popped, the bar is restored from isInProgress, and
        // the list scrolls to the item the user had opened.
        if (supportFragmentManager.findFragmentByTag("NewsPageFragment") != null && supportFragmentManager.findFragmentByTag(
                "NewsPageFragment"
            )!!.isVisible
        ) {
            supportFragmentManager.popBackStack()
            showHideProgressBar(isInProgress)
            listNewsFrag.showHideGoTop()
            hashOfAllData.clear()
            var index = 0
            (listNewsFrag.view!!.findViewById<RecyclerView>(R.id.recyclerView).adapter as NewsAdapter).items.forEach { itemModel ->
                hashOfAllData[index] = itemModel
                index++
            }

            // Looks up the position of the row whose link equals linkOfItemClicked.
            val key = hashOfAllData.filterValues {
                (it as BaseNewsModel).link == linkOfItemClicked
            }.keys.first()

            listNewsFrag.scrollToPosition(key)
            // Briefly opens the row's swipe layout so the user can see which item they returned
            // from, once the scroll has laid that row out.
            if (key >= 0) listNewsFrag.requireView().post { blink(listNewsFrag.getClickedView(key)) }
            return
        }

        if (supportFragmentManager.findFragmentByTag("CurrenciesFragment") != null && supportFragmentManager.findFragmentByTag(
                "CurrenciesFragment"
            )!!.isVisible
        ) {
            supportFragmentManager.popBackStack()
            return
        }
        if (supportFragmentManager.findFragmentByTag("CoronaDataFragment") != null && supportFragmentManager.findFragmentByTag(
                "CoronaDataFragment"
            )!!.isVisible
        ) {
            supportFragmentManager.popBackStack()
            return
        }
        // if weatherFragment
        if (supportFragmentManager.findFragmentByTag("WeatherFragment") != null && supportFragmentManager.findFragmentByTag(
                "WeatherFragment"
            )!!.isVisible
        ) {
            supportFragmentManager.popBackStack()
            return
        }

        // No known screen is visible, so Back closes the activity.
        finish()
    }

    /**
     * Opens the row's swipe layout with animation and closes it 400 ms later; the view must be a
     * SwipeRevealLayout.
     */
    private fun blink(view: View?) {
        if (view != null) {
            (view as SwipeRevealLayout).open(true)
            Handler().postDelayed({
                view.close(true)
            }, 400)
        }
    }

    private fun fetchAllDataFromDb() {
        val task = Runnable {
            Transformator.newsesFromEntities(mRoomDB.newsDao().getAll())
        }
        mDbWorkerThread.postTask(task)
    }


    /**
     * On the worker thread, shows stored items from checked sources in the list, then schedules
     * callNewData on the main thread 500 ms later, so network fetching starts after the stored
     * data is shown.
     */
    private fun fetchAllDBDataAndCallNew() {
        val task = Runnable {
            val allNewsesInDb = Transformator.newsesFromEntities(mRoomDB.newsDao().getAll())
            val allSourceList = ArrayList<BaseNewsModel>()

            if (allNewsesInDb.isNotEmpty()) {
                allNewsesInDb.forEach { newsEntity ->
                    if (mSources.find { it.name == newsEntity.sourceName }?.isChecked!!) {
                        allSourceList.add(newsEntity)
                    }
                }
                listNewsFrag.addDataListFromDb(allSourceList as ArrayList<Any>, true)
            }
            mUiHandler.postDelayed({ callNewData() }, 500)
        }
        mDbWorkerThread.postTask(task)
    }

    /**
     * Returns at once for unknown or unchecked sources; otherwise it reloads all rows on the
     * worker and passes the list only those with this link.
     */
    private fun fetchDataByLinkFromDb(baseRSSModel: BaseRSSModel) {
        if (mSources.find { it.name == baseRSSModel.sourceName } == null) return
        if (!mSources.find { it.name == baseRSSModel.sourceName }?.isChecked!!) return
        val task = Runnable {
            val allNewsesInDb = Transformator.newsesFromEntities(mRoomDB.newsDao().getAll())
            val allSourceList = ArrayList<BaseNewsModel>()
            Log.d("fetchDataByLinkFromDb" , "fetchDataByLinkFromDb: ${baseRSSModel.title}")
            if (allNewsesInDb.isNotEmpty()) {
                allNewsesInDb.forEach { newsEntity ->
                    if (mSources.find { it.name == newsEntity.sourceName }?.isChecked!!) {
                        if(newsEntity.link == baseRSSModel.link)
                            allSourceList.add(newsEntity)
                    }
                }
                listNewsFrag.addDataListFromDb(allSourceList as ArrayList<Any>, true)
            }
        }
        mDbWorkerThread.postTask(task)
    }


    /**
     * Creates a fresh pager fragment for the item's source and, on the worker thread, fills it
     * with that source's stored items and opens it at the clicked one.
     */
    fun fetchDataBySrcAndOpenIt(newsModel: BaseNewsModel) {
        currentNewsModelClicked = newsModel
        newsPageFragment = NewsPageFragment.newInstance(newsModel.sourceName!!)

        val task = Runnable {
            val allNewsesFromSrcInDb =
                Transformator.newsesFromEntities(mRoomDB.newsDao().getAll()).filter {
                    it.sourceName == newsModel.sourceName
                }
            // If no row of this source is stored, the pager is never shown, though
            // newsPageFragment and currentNewsModelClicked are already set.
            if (allNewsesFromSrcInDb.isNotEmpty()) {
                val allSourceList = ArrayList<BaseNewsModel>()
                allNewsesFromSrcInDb.forEach { newsEntity ->
                    allSourceList.add(newsEntity)
                }
                // Matches by link; if no stored row has newsModel's link, the index is -1.
                val index = allSourceList.indexOfFirst { it.link == newsModel.link }
                newsPageFragment.addData(this, allSourceList, index)
                showPager(index)
            }
        }
        mDbWorkerThread.postTask(task)
    }

    private fun removeFromDb(sourceName: String) {
        val task = Runnable {
            mRoomDB.newsDao().getAll().forEach {
                if (it.sourceName == sourceName)
                    mRoomDB.newsDao().delete(it)
            }
        }
        mDbWorkerThread.postTask(task)
    }

    private fun saveLinks() {
        mSharedData.setPrefString(
            "source_model_list",
            Gson().toJson(mSources, object : TypeToken<ArrayList<SourceModel>>() {}.type)
        )
    }

    private fun animateVisibility(view: View, setVisible: Boolean) {
        if (setVisible) {
            expand(view)
        } else {
            collapse(view)
        }
    }

    /**
     * Measures the view at its parent's width with unbounded height to get its full height, then
     * grows it from 0 to that height.
     */
    private fun expand(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec((view.parent as View).width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val targetHeight = view.measuredHeight
        view.layoutParams.height = 0
        view.visibility = View.VISIBLE
        animateView(view, 0, targetHeight)
    }

    /**
     * Shrinks from the last measured height to 0; onAnimationEnd then hides the view.
     */
    private fun collapse(view: View) {
        val initialHeight = view.measuredHeight
        animateView(view, initialHeight, 0)
    }

    /**
     * Animates layoutParams.height over 300 ms with deceleration and sets the exact target height
     * when the animation ends.
     */
    private fun animateView(v: View, initialHeight: Int, targetHeight: Int) {
        val valueAnimator = ValueAnimator.ofInt(initialHeight, targetHeight)
        valueAnimator.addUpdateListener { animation ->
            v.layoutParams.height = animation.animatedValue as Int
            v.requestLayout()
        }
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator) {
                v.layoutParams.height = targetHeight
                v.requestLayout()
                // a fully collapsed view is hidden
                if (targetHeight == 0) v.visibility = View.GONE
            }

            override fun onAnimationCancel(p0: Animator?) {

            }

            override fun onAnimationStart(p0: Animator?) {
            }
        })
        valueAnimator.duration = 300
        valueAnimator.interpolator = DecelerateInterpolator()
        valueAnimator.start()
    }

    /**
     * Reads the sources from the "source_model_list" preference, falling back to every known
     * source unchecked, and also stores the result in mSources.
     */
    fun getCurrentSources(): ArrayList<SourceModel> {
        val jsonString = mSharedData.getPrefString(
            "source_model_list",
            Gson().toJson(
                createDefaultSourceModelsList(),
                object : TypeToken<ArrayList<SourceModel>>() {}.type
            )
        )
        // A new list is built on each call, so lists returned earlier are separate from the one
        // now in mSources.
        mSources = Gson().fromJson(jsonString, object : TypeToken<ArrayList<SourceModel>>() {}.type)
        return mSources
    }

    /**
     * One unchecked SourceModel for each name from Utils.getNameOfSources, with its logo and
     * links.
     */
    private fun createDefaultSourceModelsList(): ArrayList<SourceModel> {
        val newsSources = ArrayList<SourceModel>()
        val nameOfSources = Utils.getNameOfSources(this)
        nameOfSources.forEach { name ->
            newsSources.add(
                SourceModel(
                    name,
                    Utils.getStringLogo(this, name),
                    Utils.getSourceLinks(this, name),
                    false
                )
            )
        }
        return newsSources
    }

    private fun jsoupPars(baseRSSModel: BaseRSSModel) {
        var urlToImage = ""
        var description = ""
        var title = ""
        var pubDate = ""

        doAsync {
            try {
                val doc = Jsoup.connect(baseRSSModel.link).get()
                urlToImage = doc.select("img").attr("src")
                val href: Elements = doc.select("meta[href=description]")
                description = if (href.attr("content").isNotEmpty()) {
                    href.attr("content")
                } else {
                    doc.select("description").text()
                }
                title = doc.title()
                pubDate = doc.select("pubDate").text()
                Log.d("jsoupPars", "done: $title , $pubDate , $urlToImage , $description")
            } catch (e: Throwable) {
                Log.d("jsoupPars", "exception ${e.message} , ${baseRSSModel.title}")
            }
        }
    }

    /**
     * Reads the feed of the source at the head of the queue in a background task, keeps items with
     * valid links not already in baseDataPerSource, and hands them on to getFullDataOrNextRss.
     */
    private fun baseJsoupPars() {
        // Read on the calling thread, before the task starts, so the source name is fixed before
        // the background task starts.
        val name = sourcesHasChecked[0].name
        val baseRssList = ArrayList<BaseRSSModel>()
        doAsync {
            // Ensures the source has a list, so that saveListOfBaseRss can add to it later.
            if (baseDataPerSource[name] == null) {
                baseDataPerSource[name] = ArrayList()
            }
            // A feed that fails or times out counts as one with no new items, and the chain goes on.
            val doc = try { Jsoup.connect(sourcesHasChecked[0].sourceUrl).get() } catch (e: IOException) {
                Log.d("baseJsoupPars", "exception ${e.message}")
                return@doAsync getFullDataOrNextRss(baseRssList, name, false)
            }
            val elements: Elements = doc.select("item")
            elements.forEach {
                // An item is kept only if its link is not already among this source's seen items
                // and URLUtil accepts it as a valid URL.
                if (!GetDataManager.isExist(
                        baseDataPerSource[name],
                        it.select("link").text()
                    ) && URLUtil.isValidUrl(it.select("link").text())
                ) {
                    baseRssList.add(
                        GetDataManager.createBaseRSSModel(
                            name,
                            it.select("title").text(),
                            it.select("link").text(),
                            it.select("description").text(),
                            it.select("pubDate").text()
                        )
                    )
                }
            }
            // Continues the chain from this background task; an empty list moves on to the next
            // source.
            getFullDataOrNextRss(baseRssList, name, false)
        }
    }

    /**
     * Called after stored data is deleted; reloads the list and fetches again when a source is
     * checked.
     */
    override fun onDatDeleted() {
        loadData()
    }
}
