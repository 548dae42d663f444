package com.valbeza.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.chauthai.swipereveallayout.ViewBinderHelper
import com.valbeza.R
import com.valbeza.managers.MyDiffUtilCallBack
import com.valbeza.models.BaseNewsModel
import com.valbeza.models.BigNewsModel
import com.valbeza.models.NewsModel
import com.valbeza.models.SmallNewsModel

class NewsAdapter(private var loadDataListener: LoadDataListener, var items: ArrayList<Any>, private val context: Context) : RecyclerView.Adapter<BaseViewHolder<*>>() {
    /**
     * One helper is shared by all view holders created by this adapter.
     */
    private val viewBinderHelper = ViewBinderHelper()

    companion object {
        private const val NORMAL = 0  // View type to distinguish between normal, small and big list items
        private const val SMALL = 1
        private const val BIG = 2
    }

    // Creating a new ViewHolder and initializing it

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        // The view type values come from getItemViewType and must match the constants above.
        return when (viewType) {
            NORMAL -> {
                // Normal view holder of the list
                val view =
                    LayoutInflater.from(context).inflate(R.layout.list_item_view, parent, false) // inflating the list_item_view layout
                NormalViewHolder(context, view, loadDataListener, viewBinderHelper)
            }

            SMALL -> {
                // Small view holder of the list
                val view =
                    LayoutInflater.from(context).inflate(R.layout.list_item_view_small, parent, false) // inflating the list_item_view_small layout
                SmallViewHolder(context, view, loadDataListener, viewBinderHelper)
            }

            BIG -> {
                // Big view holder of the list
                val view =
                    LayoutInflater.from(context).inflate(R.layout.list_item_view_big, parent, false)  // inflating the list_item_view_big layout
                BigViewHolder(context, view, loadDataListener, viewBinderHelper)
            }

            else -> {
                throw IllegalArgumentException("Invalid view type")
            }
        }
    }

    // Binding the view holder with the data
    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        val item = items[position]  // item contains data of the current list item
        when (holder) {  // Sending the data depending on type of view holder, throws error if the view holder type is unknown
            is NormalViewHolder -> holder.bind(item as NewsModel)
            is SmallViewHolder -> holder.bind(item as SmallNewsModel)
            is BigViewHolder -> holder.bind(item as BigNewsModel)
            else -> throw IllegalArgumentException()
        }
        // Runs on every bind, passing the whole list, not only the bound item.
        loadDataListener.onLoadData(items as ArrayList<BaseNewsModel>)  // Notifying the listener with all loaded data
    }

    override fun getItemViewType(position: Int): Int {  // Getting type of data for passing these to correct ViewHolder, e.g. SmallViewHolder will get SmallNewsModel
        // The checks run in order, so the first matching type decides the view type.
        return when (items[position]) {
            is NewsModel -> NORMAL
            is SmallNewsModel -> SMALL
            is BigNewsModel -> BIG
            else -> throw IllegalArgumentException("Invalid type of data $position")
        }
    }

    override fun getItemCount(): Int {  // Getting amount of list items in the list
        return items.size
    }

    fun addItems(newsModels: ArrayList<BaseNewsModel>) {  // Adding all given items to the local item list
        // The existing items are appended to the caller's list, which becomes the new content, so
        // that list is changed in place. Links are not checked here: 3 incoming and 5 existing
        // items give 8 rows even if some share a link.
        newsModels.addAll(items as ArrayList<BaseNewsModel>)
        if (newsModels.size > 1)
            // Every item needs a non-null dateAndTime, or the `!!` throws while sorting.
            newsModels.sortByDescending { it.dateAndTime!! }  // Sorting all items in descending order by date and time
        // The callback takes `items` itself as the old list, so the diff must be calculated before
        // `items` is cleared and refilled below.
        val diffUtilCallBack = MyDiffUtilCallBack(newsModels, items as ArrayList<BaseNewsModel>)  // DiffUtil is used to prevent complete reloading of the data every time a news item is added to the list
        val diffResult = DiffUtil.calculateDiff(diffUtilCallBack)
        items.clear()
        items.addAll(newsModels)
        diffResult.dispatchUpdatesTo(this)
        loadDataListener.onLoadData(items as ArrayList<BaseNewsModel>)  // Calls back after loading data
    }

    fun addItem(newsModel: BaseNewsModel) {  // Adding a single news item
        val updateList = ArrayList<BaseNewsModel>()
        updateList.addAll(items as ArrayList<BaseNewsModel>)
        updateList.add(newsModel)
        if (updateList.size > 1)
            updateList.sortByDescending { it.dateAndTime!! }
        // An item whose link is already listed changes nothing, but the listener below is still
        // notified.
        if (!isExist(newsModel)) {  // prevents duplicates
            val diffUtilCallBack = MyDiffUtilCallBack(updateList, items as ArrayList<BaseNewsModel>)
            val diffResult = DiffUtil.calculateDiff(diffUtilCallBack)
            items.clear()
            items.addAll(updateList)
            diffResult.dispatchUpdatesTo(this)
        }
        loadDataListener.onLoadData(items as ArrayList<BaseNewsModel>)
    }

    private fun isExist(newsModel: BaseNewsModel): Boolean {
        // Items count as duplicates when their links are equal; other fields are ignored.
        return items.any { (it as BaseNewsModel).link == newsModel.link }
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun removeItems(res: String) {  // When removing a source (resource), this will be called to remove associated items from the list
        (items as ArrayList<BaseNewsModel>).removeIf { it.sourceName == res }
        notifyDataSetChanged()
        loadDataListener.onLoadData(items as ArrayList<BaseNewsModel>)
    }

    fun updateItem(newsModel: BaseNewsModel) {  // Replaces the list item that has the same link
        val updateList = ArrayList<BaseNewsModel>()
        updateList.addAll(items as ArrayList<BaseNewsModel>)
        // If no item has this link, `remove(null)` removes nothing and the new item is simply
        // added.
        val itemToRemove = updateList.firstOrNull { it.link == newsModel.link }
        updateList.remove(itemToRemove)
        updateList.add(newsModel)
        if (updateList.size > 1)
            updateList.sortByDescending { it.dateAndTime!! }
        val diffUtilCallBack = MyDiffUtilCallBack(updateList, items as ArrayList<BaseNewsModel>)
        val diffResult = DiffUtil.calculateDiff(diffUtilCallBack)
        items.clear()
        items.addAll(updateList)
        diffResult.dispatchUpdatesTo(this)
        notifyDataSetChanged()
    }
}
