package com.valbeza.adapters

import android.content.Context
import android.graphics.Typeface
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper
import com.valbeza.R
import com.valbeza.Utils
import com.valbeza.activities.MainActivity
import com.valbeza.models.BaseNewsModel
import org.jetbrains.anko.textColor

/**
 * A normal or big row: shows its model as SmallViewHolder does, with the same swiped-in action
 * that toggles its read state. A tap on an unread row calls onRowClick.
 */
abstract class NewsRowViewHolder(private val context: Context, view: View, protected val loadDataListener: LoadDataListener,
                                 private val viewBinderHelper: ViewBinderHelper) : BaseViewHolder<Any>(view), SwipeRevealLayout.SwipeListener,
        View.OnClickListener, View.OnLongClickListener {

    val swipeContainer: SwipeRevealLayout = view.findViewById(R.id.parent)
    val secondLayout: AppCompatTextView = view.findViewById(R.id.second_layout)
    val layout: ConstraintLayout = view.findViewById(R.id.item_layout)
    val res: AppCompatTextView = view.findViewById(R.id.res)
    val title: AppCompatTextView = view.findViewById(R.id.title)
    val time: AppCompatTextView = view.findViewById(R.id.time)
    val description: AppCompatTextView = view.findViewById(R.id.description)
    val thumbnail: AppCompatImageView = view.findViewById(R.id.thumbnail)
    val icon: AppCompatImageView = view.findViewById(R.id.icon)

    var newsModel: BaseNewsModel? = null

    init {
        layout.setOnClickListener(this)
        layout.setOnLongClickListener(this)
        secondLayout.setOnClickListener(this)
        swipeContainer.setSwipeListener(this)
    }

    override fun bind(item: Any) {
        newsModel = item as BaseNewsModel
        viewBinderHelper.bind(swipeContainer, newsModel!!.id)

        res.text = newsModel!!.sourceName
        icon.setImageResource(Utils.getIcon(newsModel!!.sourceName!!))
        time.text = Utils.getFriendlyDayString(newsModel!!.dateAndTime!!)
        title.typeface = Typeface.createFromAsset(context.assets, "rubik_medium.ttf")
        title.text = newsModel!!.title
        description.text = Utils.getHtmlText(newsModel!!.description)
        Glide.with(context).load(newsModel!!.image).placeholder(Utils.getLogo(newsModel!!.sourceName!!)).into(thumbnail)

        if (newsModel!!.isRead) {
            layout.alpha = 0.2F
            secondLayout.text = "סמן כלא נקרא"
            secondLayout.textColor = context.getColor(R.color.colorAccent)
            itemView.isClickable = false
        } else {
            layout.alpha = 1F
            secondLayout.text = "סמן כנקרא"
            secondLayout.textColor = context.getColor(R.color.colorPrimary)
            itemView.isClickable = true
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.second_layout -> {
                if (layout.alpha == 1F) {
                    layout.alpha = 0.2F
                    newsModel!!.isRead = true
                    secondLayout.text = "סימון כלא נקרא"
                    secondLayout.textColor = v.context.getColor(R.color.colorAccent)
                    itemView.isClickable = false
                } else {
                    layout.alpha = 1F
                    newsModel!!.isRead = false
                    secondLayout.text = "סימון כנקרא"
                    secondLayout.textColor = v.context.getColor(R.color.colorPrimary)
                    itemView.isClickable = true
                }
                swipeContainer.close(true)
                (context as MainActivity).updateDataInDb(newsModel!!, false)
            }
            R.id.item_layout -> {
                if (!newsModel!!.isRead)
                    onRowClick()
            }
            R.id.thumbnail -> loadDataListener.onImageClick(newsModel!!, adapterPosition)
        }
    }

    abstract fun onRowClick()

    override fun onLongClick(v: View?): Boolean {
        loadDataListener.onItemLongClick(newsModel!!, adapterPosition)
        return true
    }

    override fun onSlide(view: SwipeRevealLayout?, slideOffset: Float) {

    }

    override fun onOpened(view: SwipeRevealLayout?) {

    }

    override fun onClosed(view: SwipeRevealLayout?) {

    }
}
