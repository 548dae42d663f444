package com.valbeza.adapters

import android.content.Context
import android.view.View
import com.chauthai.swipereveallayout.ViewBinderHelper

/**
 * Row for a NewsModel. A tap on the thumbnail opens the image.
 */
class NormalViewHolder(context: Context, view: View, loadDataListener: LoadDataListener, viewBinderHelper: ViewBinderHelper) :
        NewsRowViewHolder(context, view, loadDataListener, viewBinderHelper) {
    init {
        thumbnail.setOnClickListener(this)
    }

    override fun onRowClick() = loadDataListener.onItemClick(newsModel!!, adapterPosition)
}
