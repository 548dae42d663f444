/*
 * Lets the user pick news sources from a grid and stores that choice. When the view is created,
 * the source list comes from MainActivity and goes to a SourcesSelectAdapter in a grid whose
 * column count follows the screen orientation. Pressing next checks the adapter's items for a
 * checked source with a URL. If one exists, the whole item list is written as JSON to shared
 * preferences, and only then is MainActivity told to continue. The from_menu flag is read from the
 * arguments in onCreate and exposed through isFromMenu.
 */
package com.valbeza.fragments

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageButton
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valbeza.R
import com.valbeza.SharedData
import com.valbeza.activities.MainActivity
import com.valbeza.adapters.SourcesSelectAdapter
import com.valbeza.models.SourceModel
import com.valbeza.views.SpacesItemDecoration

class SelectSourceFragment : Fragment() {

    companion object {
        private const val FROM_MENU = "from_menu"

        /**
         * The flag goes into the arguments bundle because the system restores arguments when it
         * recreates the fragment through its empty constructor.
         */
        fun newInstance(isFromMenu: Boolean): SelectSourceFragment {
            val args = bundleOf(
                FROM_MENU to isFromMenu
            )

            val fragment = SelectSourceFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Replaced in onViewCreated by MainActivity's current sources before the adapter is built from
     * it.
     */
    private var mSources = ArrayList<SourceModel>()
    /**
     * Assigned only in initRecyclerViewByConfiguration. The next button's handler reads it, which
     * works because that listener is attached after the call in onViewCreated.
     */
    private lateinit var adapter: SourcesSelectAdapter
    private val mSharedData: SharedData = SharedData.getInstance()
    private var mIsFromMenu = false
    fun isFromMenu(): Boolean {
        return mIsFromMenu
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Bundle.getBoolean returns false for a missing key, so the exception fires only when
        // there is no arguments bundle at all, as when the fragment was not built through
        // newInstance.
        mIsFromMenu = arguments?.getBoolean(FROM_MENU) ?: throw NullPointerException()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_select_source, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast expects MainActivity as host; any other host throws ClassCastException here.
        mSources = (activity as MainActivity).getCurrentSources()

        val resources = requireActivity().resources
        initRecyclerViewByConfiguration(resources.configuration.orientation)
        requireView().findViewById<AppCompatImageButton>(R.id.next).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Continue only when at least one checked source has a URL
                var hasSelectdItem = false
                val list = adapter.items
                for (sourceModel in list) {
                    // A checked item whose sourceUrl is empty does not count, so the click does
                    // nothing when only such items are checked. The loop keeps going after a
                    // match, which does not change the outcome.
                    if (sourceModel.isChecked && sourceModel.sourceUrl.isNotEmpty()) {
                        hasSelectdItem = true
                    }
                }
                if (hasSelectdItem) {
                    // Saving happens before the activity is told to continue, so the stored list
                    // already reflects the selection by then.
                    saveSourcesModelList()
                    (activity as MainActivity).continueFromSelectSourceFragment()
                }
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Removes any items added by the activity or other fragments, so this screen shows no
        // options; setHasOptionsMenu in onCreate makes this callback run.
        menu.clear()
    }

    /**
     * Removing the old decoration and layout manager first lets the method run again without
     * stacking spacing decorations. Only index 0 is removed, so this expects at most one
     * decoration. Portrait gets 2 columns and landscape 3, each with a SpacesItemDecoration of
     * that span count and 50. Any other orientation value leaves the list with no layout manager.
     * A new adapter is built on every call.
     */
    private fun initRecyclerViewByConfiguration(orientation: Int) {
        if (requireView().findViewById<RecyclerView>(R.id.selectRecyclerView).itemDecorationCount > 0) {
            requireView().findViewById<RecyclerView>(R.id.selectRecyclerView)
                .removeItemDecorationAt(0)
        }
        requireView().findViewById<RecyclerView>(R.id.selectRecyclerView).layoutManager = null
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            requireView().findViewById<RecyclerView>(R.id.selectRecyclerView).layoutManager =
                GridLayoutManager(context, 2)
            requireView().findViewById<RecyclerView>(R.id.selectRecyclerView)
                .addItemDecoration(SpacesItemDecoration(2, 50, true))
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requireView().findViewById<RecyclerView>(R.id.selectRecyclerView).layoutManager =
                GridLayoutManager(context, 3)
            requireView().findViewById<RecyclerView>(R.id.selectRecyclerView)
                .addItemDecoration(SpacesItemDecoration(3, 50, true))
        }

        adapter = SourcesSelectAdapter(mSources, requireContext())
        requireView().findViewById<RecyclerView>(R.id.selectRecyclerView).adapter = adapter
    }

    private fun saveSourcesModelList() {
        // The TypeToken supplies the full generic type ArrayList<SourceModel>, which a plain class
        // object cannot express because of type erasure.
        val gson = Gson()
        mSharedData.setPrefString(
            "source_model_list",
            gson.toJson(adapter.items, object : TypeToken<ArrayList<SourceModel>>() {}.type)
        )
    }
}
