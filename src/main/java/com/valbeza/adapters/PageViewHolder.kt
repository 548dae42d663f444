/*
 * Holds the views of one news card, looked up once by id when the holder is created, so that
 * binding only sets their content and listeners.
 */
package com.valbeza.adapters

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.valbeza.R

class PageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * swipeContainer lets the card slide aside to reveal secondLayout, the read toggle label;
     * layout is the card body that is dimmed for read items.
     */
    val swipeContainer = view.findViewById<SwipeRevealLayout>(R.id.swipe_container1)
    val secondLayout: AppCompatTextView = view.findViewById(R.id.second_layout1)
    val layout: ConstraintLayout = view.findViewById(R.id.layout)
    val res: AppCompatTextView = view.findViewById(R.id.hi_res)
    val title: AppCompatTextView = view.findViewById(R.id.hi_title)
    val time: AppCompatTextView = view.findViewById(R.id.hi_page_time)
    val description: AppCompatTextView = view.findViewById(R.id.hi_desc)
    val image: AppCompatImageView = view.findViewById(R.id.hi_image)
    val logo: AppCompatImageView = view.findViewById(R.id.logo)
    val readMore: AppCompatTextView = view.findViewById(R.id.hi_continue_read)
    val share: AppCompatImageView = view.findViewById(R.id.hi_share)
}
