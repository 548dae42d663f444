/*
 * Shows news items as horizontal pages, one per swipe, with a banner ad and a title that names the
 * source. MainActivity feeds it through addData, setPositionToScroll and the ViewDataManager
 * callbacks; before the view exists the list and start index are only stored, and onViewCreated
 * builds a PageAdapter from them and scrolls to that index. Once a view exists, list changes go
 * straight to the adapter. While the user swipes, a scroll listener writes the link of the page
 * being reached into MainActivity.linkOfItemClicked, indexing mNewses, so that list must match
 * what the adapter shows.
 */
package com.valbeza.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.valbeza.R
import com.valbeza.activities.MainActivity
import com.valbeza.adapters.PageAdapter
import com.valbeza.managers.ViewDataManager
import com.valbeza.models.BaseNewsModel

@Suppress("DEPRECATION")
class NewsPageFragment : Fragment(), ViewDataManager {

    private var mSrc: String = ""
    /**
     * The scroll listener indexes this list by adapter position, and onViewCreated passes it to
     * PageAdapter.
     */
    private var mNewses = ArrayList<BaseNewsModel>()
    /**
     * Read only in onViewCreated, so a value set later takes effect on the next view creation.
     */
    private var mScrollTo: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // A missing argument becomes the text "null" through Kotlin's toString on a null String?.
        mSrc = arguments?.getString(SRC).toString()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_news_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<AdView>(R.id.adView)
            .loadAd(AdRequest.Builder().build())
        // The listener only reads the layout manager when a scroll happens, so adding it before
        // the layout manager is set is fine.
        setRecyclerViewScrollListener()
        // Appends to whatever the layout's title already says: a title "T" with source "S" becomes
        // "T - S"; the view is freshly inflated each time, so the suffix is not doubled.
        requireView().findViewById<AppCompatTextView>(R.id.src_title).text =
            StringBuilder().append(requireView().findViewById<AppCompatTextView>(R.id.src_title).text)
                .append(" - ").append(mSrc).toString()
        // A GridLayoutManager with one span and horizontal orientation lays the items out as a
        // single row.
        val layoutManager = GridLayoutManager(context, 1)
        layoutManager.orientation = RecyclerView.HORIZONTAL
        requireView().findViewById<RecyclerView>(R.id.pageRecyclerView).layoutManager =
            layoutManager
        // PageAdapter gets the current mNewses and mScrollTo at this moment; later addData calls
        // before a view exists replace mNewses but not this adapter.
        requireView().findViewById<RecyclerView>(R.id.pageRecyclerView).adapter =
            context?.let { PageAdapter(mNewses, it, mScrollTo) }
        // PagerSnapHelper settles each fling on exactly one page.
        val snapHelper: SnapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(requireView().findViewById(R.id.pageRecyclerView))
        // The offset is 100 pixels from the start edge; with mScrollTo 3 the fourth item opens 100
        // pixels in from the left.
        layoutManager.scrollToPositionWithOffset(mScrollTo, 100)
    }

    /**
     * requireView throws if the fragment has no view, so this and the other scroll helpers must
     * only be called while the view exists.
     */
    fun goToStart() {
        requireView().findViewById<RecyclerView>(R.id.pageRecyclerView)
            ?.smoothScrollToPosition(0)
    }

    fun scrollToPosition(pos: Int) {
        requireView().findViewById<RecyclerView>(R.id.pageRecyclerView)
            ?.scrollToPosition(pos)
    }

    /**
     * Only stores the index; nothing scrolls until onViewCreated runs again.
     */
    fun setPositionToScroll(pos: Int) {
        mScrollTo = pos
    }

    fun smoothScrollToPosition(pos: Int) {
        requireView().findViewById<RecyclerView>(R.id.pageRecyclerView)
            ?.smoothScrollToPosition(pos)
    }

    private fun setRecyclerViewScrollListener() {
        val scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // The host must be MainActivity, or the cast throws. Moving toward the start
                // reports the item before the last visible one, unless the last visible item is
                // the final one or the first. With size 10, last 5 gives item 4, and last 9 gives
                // item 9.
                if (dx < 0) {
                    if (mNewses.size - lastVisibleItemPosition > 1 && lastVisibleItemPosition > 0) {
                        (activity as MainActivity).linkOfItemClicked = (
                            mNewses[lastVisibleItemPosition - 1].link
                        )
                    } else {
                        (activity as MainActivity).linkOfItemClicked = (
                            mNewses[lastVisibleItemPosition].link
                        )
                    }

                } else if (dx > 0) {
                    // Moving toward the end reports the item after the first visible one, except
                    // at position 0 and at the final item. First 3 gives item 4.
                    if (firstVisibleItemPosition > 0 && firstVisibleItemPosition < mNewses.size - 1) {
                        (activity as MainActivity).linkOfItemClicked = (
                            mNewses[firstVisibleItemPosition + 1].link
                        )
                    } else {
                        (activity as MainActivity).linkOfItemClicked = (
                            mNewses[firstVisibleItemPosition].link
                        )
                    }
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.pageRecyclerView)
            .addOnScrollListener(scrollListener)
    }

    private val lastVisibleItemPosition: Int
        get() {
            // GridLayoutManager extends LinearLayoutManager, so this cast holds for the manager
            // set in onViewCreated; the lookup is repeated on every read.
            val mLayoutManager =
                requireView().findViewById<RecyclerView>(R.id.pageRecyclerView).layoutManager as LinearLayoutManager
            return mLayoutManager.findLastVisibleItemPosition()
        }
    private val firstVisibleItemPosition: Int
        get() {
            val mLayoutManager =
                requireView().findViewById<RecyclerView>(R.id.pageRecyclerView).layoutManager as LinearLayoutManager
            return mLayoutManager.findFirstVisibleItemPosition()
        }

    override fun clearAll() {
        // requireView throws when there is no view, so these checks only guard against a missing
        // adapter; the as? cast skips any adapter that is not a PageAdapter.
        if (requireView().findViewById<RecyclerView>(R.id.pageRecyclerView) != null) {
            if (requireView().findViewById<RecyclerView>(R.id.pageRecyclerView).adapter != null) {
                (requireView().findViewById<RecyclerView>(R.id.pageRecyclerView).adapter as? PageAdapter)?.clear()
            }
        }
    }

    override fun removeItems(res: String) {
        // Unlike clearAll, this cast is unconditional and throws if the adapter is of another
        // type.
        if (requireView().findViewById<RecyclerView>(R.id.pageRecyclerView)!= null && requireView()
                .findViewById<RecyclerView>(R.id.pageRecyclerView).adapter != null) {
            (requireView().findViewById<RecyclerView>(R.id.pageRecyclerView).adapter as PageAdapter).removeItems(res)
        }
    }

    override fun addNew(newsModel: BaseNewsModel) {
        if (requireView().findViewById<RecyclerView>(R.id.pageRecyclerView)!= null && requireView()
                .findViewById<RecyclerView>(R.id.pageRecyclerView).adapter != null) {
            (requireView().findViewById<RecyclerView>(R.id.pageRecyclerView).adapter as PageAdapter).addItem(newsModel)
        }
    }

    /**
     * Filtering has no effect on the paged view.
     */
    override fun filterNews(newses: ArrayList<BaseNewsModel>) {
        //do nothing
    }

    override fun addNews(newses: ArrayList<BaseNewsModel>) {
        // Replacing the reference before pushing it keeps the scroll listener's indices in step
        // with the items given to the adapter.
        mNewses = newses
        addNewsToList()
    }

    /**
     * findViewByPosition returns null for a position that is not laid out, for example a page
     * scrolled off screen, and then the method returns null too.
     */
    fun getCurrentSwipeView(pos: Int): View? {
        (requireView().findViewById<RecyclerView>(R.id.pageRecyclerView).layoutManager)?.let {
            val v: View = it.findViewByPosition(pos) ?: return null
            return v.findViewById(R.id.articleSource)
        }
        return null
    }
    /**
     * Same lookup as getCurrentSwipeView, but returns the page's read-more button.
     */
    fun getCurrentReadMoreView(pos: Int): View? {
        (requireView().findViewById<RecyclerView>(R.id.pageRecyclerView).layoutManager)?.let {
            val v: View = it.findViewByPosition(pos) ?: return null
            return v.findViewById(R.id.readMoreButton)
        }
        return null
    }

    /**
     * MainActivity calls this from its database thread, before this fragment has a view: the list
     * is kept for the adapter that onViewCreated makes. With a view, the adapter gets it on the UI
     * thread.
     */
    fun addData(context: Context, newses: ArrayList<BaseNewsModel>, index: Int) {
        // The index is stored even when a view exists, but then nothing scrolls to it until the
        // view is rebuilt.
        mScrollTo = index
        // Without a view the list is only kept for onViewCreated; with a view, addNews must touch
        // the adapter, so it is posted to the UI thread of the given activity.
        if (view == null) mNewses = newses
        else (context as Activity).runOnUiThread { addNews(newses) }
    }

    /**
     * MainActivity calls this from its database thread once the row is saved. The page row has
     * already shown its new state, so updateItem has nothing to do.
     */
    fun upDateDataById(context: Context, newsModel: BaseNewsModel) {
        (context as Activity).runOnUiThread { updateItem(newsModel) }
    }

    private fun addNewsToList() {
        // Used only by addNews; with a view but no adapter yet, the items stay in mNewses without
        // reaching any adapter.
        if (requireView().findViewById<RecyclerView>(R.id.pageRecyclerView)!= null && requireView()
                .findViewById<RecyclerView>(R.id.pageRecyclerView).adapter != null) {
            (requireView().findViewById<RecyclerView>(R.id.pageRecyclerView).adapter as PageAdapter).addItems(mNewses)
        }
    }

    override fun updateItem(newsModel: BaseNewsModel) {
        //do nothing
    }

    // options menu override: clears all items
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        menu.clear()
    }

    companion object {
        private const val SRC = "src"
        /**
         * Only the source name travels in the arguments; the news list and start index come later
         * through addData and setPositionToScroll.
         */
        fun newInstance(src: String): NewsPageFragment {
            val fragment = NewsPageFragment()
            fragment.arguments = bundleOf(SRC to src)
            return fragment
        }
    }
}
