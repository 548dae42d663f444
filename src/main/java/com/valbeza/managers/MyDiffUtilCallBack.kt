package com.valbeza.managers

import androidx.recyclerview.widget.DiffUtil
import com.valbeza.models.BaseNewsModel

/**
 * Rows are the same item when their links are equal, and unchanged when they are of one model
 * type and compareTo gives 0.
 */
class MyDiffUtilCallBack(private val newList: ArrayList<BaseNewsModel>, private val oldList: ArrayList<BaseNewsModel>) :
    DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition].link == newList[newItemPosition].link

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        oldList[oldItemPosition].javaClass == newList[newItemPosition].javaClass &&
                newList[newItemPosition].compareTo(oldList[oldItemPosition]) == 0
}
