package com.valbeza.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Row holder of NewsAdapter; bind shows one item.
 */
abstract class BaseViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(item: T)
}
