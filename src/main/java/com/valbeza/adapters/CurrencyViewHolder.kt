package com.valbeza.adapters

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.valbeza.R

/**
 * Holds the flag, title, rate and change views of one currency row.
 */
class CurrencyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val flag: AppCompatImageView = view.findViewById(R.id.currency_flag)
    val title: AppCompatTextView = view.findViewById(R.id.currency_title)
    val rate: AppCompatTextView = view.findViewById(R.id.currency_rate)
    val change: AppCompatTextView = view.findViewById(R.id.currency_change)
}
