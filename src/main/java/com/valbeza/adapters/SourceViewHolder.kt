package com.valbeza.adapters

import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.valbeza.R

/**
 * Holds the checkbox and logo views for one source row.
 */
class SourceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val checkbox: AppCompatCheckBox = view.findViewById(R.id.select_checkbox)
    val icon: AppCompatImageView = view.findViewById(R.id.select_icon)
}
