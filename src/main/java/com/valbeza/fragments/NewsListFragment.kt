/*
 * Shows a news list with a search bar, a weather card and a banner ad, and takes its data from
 * MainActivity. mNewses keeps every item received, while the NewsAdapter holds only what is on
 * screen: filterNews swaps the adapter contents for a subset and leaves mNewses as it is, so
 * clearing the search can restore the full list. Items come in through the ViewDataManager
 * overrides on the UI thread, or through addDataListFromDb and upDateDataById, which move the work
 * from MainActivity's database thread onto the UI thread. Order matters: onCreate starts the
 * worker thread before anything posts to it, and onViewCreated sets mLoadDataListener before
 * initAdapter hands it to the adapter.
 */
package com.valbeza.fragments

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.gson.Gson
import com.valbeza.Constants
import com.valbeza.R
import com.valbeza.SharedData
import com.valbeza.activities.MainActivity
import com.valbeza.adapters.LoadDataListener
import com.valbeza.adapters.NewsAdapter
import com.valbeza.managers.RecyclerItemClickListener
import com.valbeza.managers.ViewDataManager
import com.valbeza.models.BaseNewsModel
import com.valbeza.network.NewCovid19Response
import com.valbeza.network.ReqManager
import com.valbeza.network.RequestListener
import com.valbeza.network.WeatherResponse
import com.valbeza.roomDatabase.DbWorkerThread
import com.valbeza.roomDatabase.NewsDatabase

import org.jetbrains.anko.doAsync

/**
 * MainActivity drives the list through ViewDataManager. The SwipeRevealLayout callbacks at the end
 * of the class are empty and exist only to satisfy the interface.
 */
class NewsListFragment : Fragment(), ViewDataManager,
    RecyclerItemClickListener.OnItemClickListener,
    SwipeRevealLayout.SwipeListener {

    /**
     * Null until initAdapter runs, and also stays null if the fragment has no context at that
     * moment.
     */
    var adapter: NewsAdapter? = null
    /**
     * Holds the full, unfiltered set. addNews swaps in the caller's list object itself, so later
     * changes here also reach that caller's list.
     */
    var mNewses: ArrayList<BaseNewsModel> = ArrayList()
    private lateinit var mRoomDB: NewsDatabase
    /**
     * Started in onCreate and ended in onDestroy. fetchAllDataBySrcFromDb queues its tasks here.
     */
    private lateinit var mDbWorkerThread: DbWorkerThread
    /**
     * A lateinit field: it must be assigned (in onViewCreated) before initAdapter reads it, or
     * Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var mLoadDataListener: LoadDataListener
    /**
     * Handler() binds to the Looper of the thread that constructs the fragment. The posts from the
     * database thread then run there.
     */
    private val mUiHandler = Handler()

    companion object {
        // Always attaches an empty arguments bundle, so the fragment takes no parameters.
        fun newInstance(): NewsListFragment {
            return NewsListFragment().apply {
                arguments = bundleOf()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // The fragment instance survives configuration changes. onCreate therefore runs once per
        // instance, and the worker thread is started once; onDestroy ends it.
        retainInstance = true
        // The thread has to be running before fetchAllDataBySrcFromDb can post tasks to it.
        mDbWorkerThread = DbWorkerThread("dbWorkerThread")
        mDbWorkerThread.start()
        // context!! is not null here because onCreate runs after the fragment is attached.
        mRoomDB = NewsDatabase.invoke(context!!)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_list, container, false)
    }

    /**
     * Wires every view of the layout. The listener must be set before initAdapter, and weather
     * loading starts at the end.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        val adView = view.findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        setRecyclerViewScrollListener()

        requireView().findViewById<AppCompatEditText>(R.id.searchEditText)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                // Only text longer than 2 characters filters, using a case-sensitive substring
                // match on the title. For example, "cov" filters but "co" changes nothing.
                // Clearing the text restores every item from mNewses.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (s!!.length > 2) {
                        val newses: ArrayList<BaseNewsModel> =
                            ArrayList<BaseNewsModel>(mNewses.filter { it.title!!.contains(s) })
                        filterNews(newses)
                    } else if (s.isEmpty()) {
                        fetchAllDataBySrcFromDb(true)
                    }
                    showHideGoTop()
                }

                override fun afterTextChanged(s: Editable?) {

                }

            })

        requireView().findViewById<AppCompatImageView>(R.id.clearTextButton)
            .setOnClickListener(object :
                View.OnClickListener {
                // The first tap empties the text, which makes the watcher restore the full list. A
                // tap on an already empty field collapses the search bar.
                override fun onClick(v: View?) {
                    val et =
                        requireView().findViewById<AppCompatEditText>(R.id.searchEditText)

                    if (et.text!!.isNotEmpty()) {
                        requireView().findViewById<AppCompatEditText>(R.id.searchEditText)
                            .setText("")
                    } else {
                        animateVisibility(
                            requireView().findViewById(R.id.editText_layout),
                            false
                        )
                    }

                }

            })


        val et = requireView().findViewById<AppCompatEditText>(R.id.searchEditText)
        // Losing focus empties the field, and through the watcher that brings back the full list.
        et.onFocusChangeListener =
            View.OnFocusChangeListener { v, hasFocus ->
                if (!hasFocus) requireView().findViewById<AppCompatEditText>(R.id.searchEditText)
                    .setText("")
            }

        requireView().findViewById<AppCompatImageView>(R.id.go_to_top).setOnClickListener {
            goToTop()
        }

        // The adapter receives this object in initAdapter, so row clicks and load events from
        // NewsAdapter end up here.
        setLoadDataListener(object : LoadDataListener {
            // Hides the search bar at once with no animation, then gives the activity the link and
            // model to open.
            override fun onItemClick(newsModel: BaseNewsModel, position: Int) {
                requireView().findViewById<LinearLayout>(R.id.editText_layout).visibility =
                    View.GONE
                hideKeyboard(requireView().findViewById<AppCompatEditText>(R.id.searchEditText))
                (activity as MainActivity).linkOfItemClicked = newsModel.link
                (activity as MainActivity).fetchDataBySrcAndOpenIt(newsModel)
            }

            override fun onBigItemClick(newsModel: BaseNewsModel, position: Int) {
                // Adds the web page on top of the list in R.id.container. The back stack entry
                // lets Back remove it.
                val webFragment = WebFragment.newInstance(newsModel.link)
                requireActivity().supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.animator.slide_up,
                        R.animator.slide_down
                    ).add(
                        R.id.container,
                        webFragment,
                        "webFrag"
                    ).addToBackStack("webFrag").show(webFragment).commit()
            }

            override fun onItemLongClick(newsModel: BaseNewsModel, position: Int) {
                shareNews(newsModel.link)
            }

            // The image and source name must not be null, because of the !! asserts.
            override fun onImageClick(newsModel: BaseNewsModel, position: Int) {
                val imageFragment =
                    ImageFragment.newInstance(newsModel.image!!, newsModel.sourceName!!)

                (context as AppCompatActivity).supportFragmentManager.beginTransaction()
                    .setCustomAnimations(
                        R.animator.slide_up,
                        R.animator.slide_down
                    ).add(
                        R.id.container,
                        imageFragment,
                        "imageFrag"
                    ).addToBackStack("imageFrag").show(imageFragment).commit()
            }


            // The adapter reports what it loaded, which switches the empty title, the go-to-top
            // button and the shimmer.
            override fun onLoadData(items: ArrayList<BaseNewsModel>) {
                showHideNoDataTitle(items)
                showHideGoTop()
                hideShimmer()

            }
        })


        // Items that arrived before the view existed, and so were stored only in mNewses, are
        // pushed into the new adapter here.
        initAdapter(mNewses)

        // Only a successful weather answer hides this spinner. After an error it stays visible.
        requireView().findViewById<ProgressBar>(R.id.weather_layout_progress).visibility =
            View.VISIBLE

        // Each call loads the font from assets again. city_name is assigned the same typeface
        // twice.
        requireView().findViewById<TextView>(R.id.city_name).typeface =
            Typeface.createFromAsset(requireContext().assets, "rubik_medium.ttf")

        requireView().findViewById<TextView>(R.id.city_name).typeface =
            Typeface.createFromAsset(requireContext().assets, "rubik_medium.ttf")
        requireView().findViewById<TextView>(R.id.current_weather).typeface =
            Typeface.createFromAsset(requireContext().assets, "rubik_medium.ttf")
        requireView().findViewById<TextView>(R.id.description).typeface =
            Typeface.createFromAsset(requireContext().assets, "rubik_medium.ttf")
        requireView().findViewById<TextView>(R.id.h_L_of_day).typeface =
            Typeface.createFromAsset(requireContext().assets, "rubik_medium.ttf")

        getWeatherData()

        requireView().findViewById<SwipeRevealLayout>(R.id.swipe_included_container)
            .setSwipeListener(this)

        // Tapping the second layout closes and hides the whole swipe container. A pull-to-refresh
        // shows it again.
        requireView().findViewById<AppCompatTextView>(R.id.included_second_layout).setOnClickListener {
            requireView().findViewById<SwipeRevealLayout>(R.id.swipe_included_container).close(false)
            requireView().findViewById<SwipeRevealLayout>(R.id.swipe_included_container).visibility =
                View.GONE
        }

        // Opens the weather screen with slide animations for both entering and popping back.
        requireView().findViewById<View>(R.id.weather_included).setOnClickListener {
            activity?.supportFragmentManager?.beginTransaction()
                ?.setCustomAnimations(
                    R.anim.enter_from_right, R.anim.exit_to_left,
                    R.anim.enter_from_left, R.anim.exit_to_right
                )?.add(R.id.container, WeatherFragment.newInstance(), "WeatherFragment")!!
                .addToBackStack("WeatherFragment")
                .commit()
        }
    }

    /**
     * Writes the report's cases, recovered and deaths counts into the three counters. It also
     * keeps the whole response as JSON under "current_corona_data".
     */
    private fun getCoronaData() {
        ReqManager.getInstance()?.coronaDataCall(object : RequestListener<NewCovid19Response> {
            override fun success(response: NewCovid19Response) {
                Log.d("coronaDataCall", "success: $response")
                requireView().findViewById<TextView>(R.id.confirmed).text =
                    response.report?.cases.toString()
                requireView().findViewById<TextView>(R.id.cured).text =
                    response.report?.recovered.toString()
                requireView().findViewById<TextView>(R.id.dead).text =
                    response.report?.deaths.toString()
                SharedData.getInstance().setPrefString("current_corona_data", Gson().toJson(response))


            }

            override fun error(error: String?) {
                Log.d("coronaDataCall", "error: $error")

            }
        })
    }

    private fun getCurrencyData() {
        doAsync {
        }
    }

    /**
     * Only the first grant result is checked. On a denial nothing happens.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if(requestCode == Constants.LOCATION_REQUEST_CODE){
            if(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                (activity as MainActivity).startLocationUpdates()
                (activity as MainActivity).getLastLocation()
            }
        }
    }

     /**
      * Sends a request only when the permission is granted and the activity already has a
      * location, passing the latitude and longitude as strings. Otherwise it only asks the
      * activity for the last location.
      */
     fun getWeatherData() {
        if((activity as MainActivity).hasLocationPermission() && (activity as MainActivity).locationDetectionResult.location != null){
            ReqManager.getInstance()?.weatherCall(
                (activity as MainActivity).locationDetectionResult.location?.latitude.toString(),(activity as MainActivity).locationDetectionResult.location?.longitude
                    .toString(), object :
                    RequestListener<WeatherResponse> {
                    override fun success(response: WeatherResponse?) {
                        Log.d("weatherCall", "success: $response")
                        // An answer that comes while the view is gone, as during a rotation, is dropped.
                        view ?: return
                        requireView().findViewById<ProgressBar>(R.id.weather_layout_progress).visibility =
                            View.GONE
                        requireView().findViewById<TextView>(R.id.city_name).text =
                            response?.currentCity
                        requireView().findViewById<TextView>(R.id.current_weather).text =
                            response?.currentTemp
                        requireView().findViewById<TextView>(R.id.description).text =
                            response?.description
                        requireView().findViewById<TextView>(R.id.h_L_of_day).text =
                            response?.minTemp.toString() + " / " + response?.maxTemp.toString()

                        Glide.with(requireContext())
                            .load(response?.icon)
                            .into(requireView().findViewById<ImageView>(R.id.icon_weather))
                    }

                    override fun error(error: String?) {
                        Log.d("weatherCall", "error: $error")
                    }
                })
        } else {
            (activity as MainActivity).getLastLocation()
        }
    }

    /**
     * Hides the keyboard using the window token of the given view, with no flags.
     */
    private fun hideKeyboard(view: View) {
        val inputMethodManager =
            view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * In the code shown it is called only with false, from the clear button.
     */
    private fun animateVisibility(view: View, setVisible: Boolean) {
        if (setVisible) {
            expand(view)
        } else {
            collapse(view)
        }
    }

    /**
     * Passing false only flashes the search progress and leaves the adapter contents alone.
     */
    private fun expand(view: View) {
        fetchAllDataBySrcFromDb(false)

        // Measures with the parent's width fixed and the height unconstrained to get the natural
        // height. For example, 120 px, after which the view animates from 0 to 120.
        view.measure(View.MeasureSpec.makeMeasureSpec((view.parent as View).width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val initialHeight = view.measuredHeight

        view.layoutParams.height = 0
        view.visibility = View.VISIBLE
        animateView(view, 0, initialHeight)
    }

    private fun collapse(target: View) {
        // Restores the full list while the bar closes.
        fetchAllDataBySrcFromDb(true)

        // Uses the height from the last measure pass as the starting point.
        val initialHeight = target.measuredHeight
        animateView(target, initialHeight, 0)
        hideKeyboard(requireView().findViewById<AppCompatEditText>(R.id.searchEditText))
    }

    /**
     * Sets a new fixed pixel height on every frame and relayouts. When the animation ends the
     * height stays at targetHeight, so an expanded view keeps a fixed height.
     */
    private fun animateView(v: View, initialHeight: Int, targetHeight: Int) {
        val valueAnimator = ValueAnimator.ofInt(initialHeight, targetHeight)
        valueAnimator.addUpdateListener { animation ->
            v.layoutParams.height = animation.animatedValue as Int
            v.requestLayout()
        }
        valueAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // a fully collapsed view is hidden
                if (targetHeight == 0) {
                    v.visibility = View.GONE
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        // Takes 300 ms.
        valueAnimator.duration = 300

        // optional interpolator
        valueAnimator.interpolator = DecelerateInterpolator()
        valueAnimator.start()
    }

    /**
     * No database is read here. The task only makes a round trip through the worker thread and
     * back to the UI thread. It hides the search progress and, when isReset is true, replaces the
     * adapter contents with a snapshot of mNewses.
     */
    fun fetchAllDataBySrcFromDb(isReset: Boolean) {
        val progress = requireView().findViewById<ProgressBar>(R.id.search_progress)
        progress.visibility = View.VISIBLE
        // copied here on the UI thread, where mNewses changes
        val items: ArrayList<BaseNewsModel> = ArrayList(mNewses)

        // runs on the database worker thread, results are shown on the UI thread
        val task = Runnable {
            mUiHandler.post {
                progress.visibility = View.GONE
                if (isReset) {
                    filterNews(items)
                }
            }
        }
        mDbWorkerThread.postTask(task)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the thread that onCreate started.
        mDbWorkerThread.quitSafely()
    }

    override fun onResume() {
        super.onResume()
        // Restarts the shimmer whenever the fragment comes back.
        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).startShimmer()

    }

    override fun onPause() {
        super.onPause()
        // Stops the shimmer and drops the keyboard while the fragment is off screen.
        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).stopShimmer()
        val et = requireView().findViewById<AppCompatEditText>(R.id.searchEditText)
        hideKeyboard(et)

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Rebinds every row after a configuration change, since the retained instance keeps the
        // same adapter.
        adapter?.notifyDataSetChanged()
    }

    private fun initAdapter(data: ArrayList<BaseNewsModel>) {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // The adapter starts empty. The rows come from addNewsToList, addNew or filterNews.
        adapter = context?.let { NewsAdapter(mLoadDataListener, ArrayList(), it) }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).setHasFixedSize(true)


        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).setOnRefreshListener(
            object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // A refresh reloads the news and the weather only while the search bar is not
                    // visible. The spinner is turned off at once in either case, without waiting
                    // for the data.
                    if (requireView().findViewById<LinearLayout>(R.id.editText_layout).visibility != View.VISIBLE) {
                       (activity as MainActivity).loadData()
                        getWeatherData()
                        requireView().findViewById<SwipeRevealLayout>(R.id.swipe_included_container).visibility =
                            View.VISIBLE

                    }
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_container).isRefreshing =
                        false
                }

            }
        )

        // data is mNewses here, so the copy into the adapter happens only if items are already
        // waiting.
        if (data.size > 0) {
            addNewsToList()
        }

    }

    private fun setRecyclerViewScrollListener() {
        val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Removes itself once the last item is visible when the scroll state changes. For
                // example, with 20 items and the last visible at 19, 20 == 19 + 1. After that,
                // scrolling no longer updates the go-to-top button.
                if (recyclerView.layoutManager!!.itemCount ==
                    getLastVisibleItemPosition() + 1
                ) {
                    recyclerView.removeOnScrollListener(this)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                showHideGoTop()

            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(scrollListener)
    }

    fun showHideNoDataTitle(items: ArrayList<BaseNewsModel>) {
        if (items.size > 0) {
            requireView().findViewById<AppCompatTextView>(R.id.no_news_title).visibility = View.GONE
        } else {
            requireView().findViewById<AppCompatTextView>(R.id.no_news_title).visibility = View.VISIBLE
        }
    }


    /**
     * findFirstVisibleItemPosition returns -1 when there are no rows, which is also different from
     * 0. The check on mNewses.size keeps the button hidden in that case.
     */
    fun showHideGoTop() {
        Log.d("showHideGoTop", "firstVisibleItemPosition: " + getFirstVisibleItemPosition())
        requireView().findViewById<AppCompatImageView>(R.id.go_to_top).visibility =
            if (getFirstVisibleItemPosition() != 0 && mNewses.size != 0) View.VISIBLE else View.GONE
    }

    fun hideShimmer() {
        // Skips the work when the fragment is not attached. runOnUiThread runs the block at once
        // if already on the UI thread.
        if (isAdded) {
            requireActivity().runOnUiThread {
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)
                    .stopShimmer()
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)
                    .visibility = View.GONE
            }
        }
    }

    fun showShimmerIfNeed() {
        // The shimmer comes back only when the "no news" title is showing and the adapter holds no
        // items. The title is then swapped for the shimmer.
        if (requireView().findViewById<AppCompatTextView>(R.id.no_news_title) != null &&
            requireView().findViewById<AppCompatTextView>(R.id.no_news_title).visibility == View.VISIBLE && requireView().findViewById<ShimmerFrameLayout>(
                R.id.shimmer_view_container
            ) != null && requireView().findViewById<RecyclerView>(
                R.id.recyclerView
            ).adapter != null &&
            (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as NewsAdapter).items.size == 0
        ) {
            requireActivity().runOnUiThread {
                requireView().findViewById<AppCompatTextView>(R.id.no_news_title).visibility = View.GONE
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)
                    .startShimmer()
                requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility =
                    View.VISIBLE
            }
        }
    }

    private fun setLoadDataListener(loadDataListener: LoadDataListener) {
        mLoadDataListener = loadDataListener
    }

    private fun getLastVisibleItemPosition(): Int {
        // Assumes the LinearLayoutManager that initAdapter installs.
        return (requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
    }

    private fun getFirstVisibleItemPosition(): Int {
        return (requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
    }


    /**
     * Jumps with no animation, unlike goToTop, which scrolls smoothly.
     */
    fun goToTopFast() {
        if (requireView().findViewById<RecyclerView>(R.id.recyclerView) != null)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
    }

    private fun goToTop() {
        if (requireView().findViewById<RecyclerView>(R.id.recyclerView) != null)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).smoothScrollToPosition(0)
    }

    fun scrollToPosition(pos: Int) {
        if (requireView().findViewById<RecyclerView>(R.id.recyclerView) != null && requireView().findViewById<RecyclerView>(
                R.id.recyclerView
            ).adapter != null
        )
            requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(pos)
    }

    /**
     * Returns the view with id parent inside the row at pos, or null when that row is not laid
     * out, for example when it is off screen. getClickedView does the same.
     */
    fun getFirstView(pos: Int): View? =
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager?.findViewByPosition(
            pos
        )?.findViewById(R.id.parent)


    fun getClickedView(pos: Int): View? =
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager?.findViewByPosition(
            pos
        )?.findViewById(R.id.parent)


    /**
     * Empties both the full list and the displayed rows.
     */
    override fun clearAll() {
        mNewses.clear()
        if (requireView().findViewById<RecyclerView>(R.id.recyclerView) != null && requireView().findViewById<RecyclerView>(
                R.id.recyclerView
            ).adapter != null
        )
            (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as? NewsAdapter)?.clear()
    }

    /**
     * Only the adapter is changed; mNewses keeps its items.
     */
    override fun removeItems(res: String) {
        if (requireView().findViewById<RecyclerView>(R.id.recyclerView) != null && requireView().findViewById<RecyclerView>(
                R.id.recyclerView
            ).adapter != null
        )
            (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as? NewsAdapter)?.removeItems(
                res
            )
    }


    /**
     * Only the row in the adapter is updated; the entry in mNewses is not replaced here.
     */
    override fun updateItem(newsModel: BaseNewsModel) {
        if (requireView().findViewById<RecyclerView>(R.id.recyclerView) != null && requireView().findViewById<RecyclerView>(
                R.id.recyclerView
            ).adapter != null
        )
            (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as? NewsAdapter)?.updateItem(
                newsModel
            )
    }


    override fun addNew(newsModel: BaseNewsModel) {

        // Items are de-duplicated by link in mNewses only. The adapter call below runs whether or
        // not the item already existed.
        if (!isExist(newsModel))
            mNewses.add(newsModel)

        if (requireView().findViewById<RecyclerView>(R.id.recyclerView) != null && requireView().findViewById<RecyclerView>(
                R.id.recyclerView
            ).adapter != null
        )
            (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as NewsAdapter).addItem(
                newsModel
            )

    }

    private fun isExist(newsModel: BaseNewsModel): Boolean {
        // The links are compared with ==, so two items whose links are both null count as the same
        // item.
        return mNewses.firstOrNull { it.link == newsModel.link } != null
    }

    override fun addNews(newses: ArrayList<BaseNewsModel>) {

        // Takes the caller's list as it is, not a copy. The loop in addNewsToList then finds every
        // item already present, so it only feeds the adapter.
        this.mNewses = newses
        addNewsToList()

    }

    /**
     * MainActivity calls this from its database thread: the rows reach mNewses and the list on the
     * UI thread. Without a view yet, they wait in mNewses for initAdapter.
     */
    fun addDataListFromDb(newses: ArrayList<Any>, isFromDb: Boolean) {
        mUiHandler.post {
            for (newsModel in newses) {
                // With a view, the item goes to both lists. Without one, it is kept only in
                // mNewses, with duplicates dropped by link.
                if (view != null) addNew(newsModel as BaseNewsModel)
                else if (!isExist(newsModel as BaseNewsModel)) mNewses.add(newsModel)
            }
        }
    }

    /**
     * MainActivity calls this from its database thread once the row is saved; the row changes on
     * the UI thread.
     */
    fun upDateDataById(context: Context, newsModel: BaseNewsModel) {
        (context as MainActivity).runOnUiThread {
            if (view != null) updateItem(newsModel)
        }
    }

    private fun addNewsToList() {
        if (requireView().findViewById<RecyclerView>(R.id.recyclerView) != null && requireView().findViewById<RecyclerView>(
                R.id.recyclerView
            ).adapter != null
        ) {
            // Every item here is already in mNewses, so isExist is true for each and addNew never
            // grows the list being iterated.
            for (newsModel in mNewses) {
                addNew(newsModel)
            }
        }
    }

    /**
     * Replaces what the adapter shows with the given items and leaves mNewses untouched, so a
     * later reset can restore everything.
     */
    override fun filterNews(newses: ArrayList<BaseNewsModel>) {
        if (requireView().findViewById<RecyclerView>(R.id.recyclerView) != null && requireView().findViewById<RecyclerView>(
                R.id.recyclerView
            ).adapter != null
        ) {
            (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as? NewsAdapter)?.clear()
            for (newsModel in newses) {
                (requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as NewsAdapter).addItem(
                    newsModel
                )
            }
        }

    }


    /**
     * Asks the activity to show its pager at the tapped position.
     */
    override fun onItemClick(view: View?, position: Int) {
        (context as MainActivity).showPager(position)

    }

    override fun onLongItemClick(view: View?, position: Int) {
        // The position is used as an index into mNewses.
        shareNews(mNewses[position].link)
    }

    private fun shareNews(link: String?) {
        // Sends the link as plain text. The chooser is shown with the literal title passed below.
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, link)
        }
        startActivity(Intent.createChooser(sendIntent, "\u05e9\u05ea\u05e3"))

    }

    /**
     * Part of SwipeRevealLayout.SwipeListener, along with onOpened and onSlide; all three are left
     * empty.
     */
    override fun onClosed(view: SwipeRevealLayout?) {
    }

    override fun onOpened(view: SwipeRevealLayout?) {
    }

    override fun onSlide(view: SwipeRevealLayout?, slideOffset: Float) {
    }


}
