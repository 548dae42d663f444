package com.valbeza.adapters

import android.content.Context
import android.view.View
import com.chauthai.swipereveallayout.ViewBinderHelper

/**
 * Row for a BigNewsModel. A tap opens the article page in WebFragment.
 */
class BigViewHolder(context: Context, view: View, loadDataListener: LoadDataListener, viewBinderHelper: ViewBinderHelper) :
        NewsRowViewHolder(context, view, loadDataListener, viewBinderHelper) {
    override fun onRowClick() = loadDataListener.onBigItemClick(newsModel!!, adapterPosition)
}
