/*
 * Shows news items as swipeable cards in a RecyclerView, each with its source, relative time,
 * title, HTML description, image and source icon. Binding wires the actions on each card: opening
 * the link or the image in a fragment added over R.id.container, sharing the link through a
 * chooser, and a swipe-revealed toggle that marks the item read or unread and saves it through
 * MainActivity. The hosting context therefore has to be an AppCompatActivity for the fragments,
 * and a MainActivity for the read toggle. addItems and addItem replace the list through DiffUtil
 * and keep it newest first by dateAndTime, while clear and removeItems edit it directly and
 * refresh everything.
 */
package com.valbeza.adapters

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.chauthai.swipereveallayout.ViewBinderHelper
import com.valbeza.R
import com.valbeza.Utils
import com.valbeza.activities.MainActivity
import com.valbeza.fragments.ImageFragment
import com.valbeza.fragments.WebFragment
import com.valbeza.managers.MyDiffUtilCallBack
import com.valbeza.models.BaseNewsModel

class PageAdapter(private var items: ArrayList<BaseNewsModel>, private val context: Context, private val currentPos: Int) :
    RecyclerView.Adapter<PageViewHolder>() {

    /**
     * Remembers whether each card's swipe layout is open or closed, keyed by item id, so a
     * recycled view shows the state of the item now bound to it rather than that of its previous
     * item.
     */
    private val viewBinderHelper = ViewBinderHelper()
    private val mCurrentPos = currentPos

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PageViewHolder {
        return PageViewHolder(LayoutInflater.from(context).inflate(R.layout.horizontal_list_item_view, parent, false))
    }

    override fun onBindViewHolder(holder: PageViewHolder, position: Int) {
        holder.itemView.tag = position
        viewBinderHelper.bind(holder.swipeContainer, items[position].id)
        holder.res.text = items[position].sourceName
        holder.time.text = Utils.getFriendlyDayString(items[position].dateAndTime)
        holder.title.text = items[position].title
        holder.description.text = Utils.getHtmlText(items[position].description)
        holder.title.typeface = Typeface.createFromAsset(context.assets, "rubik_medium.ttf")
        holder.description.typeface = Typeface.createFromAsset(context.assets, "opensans_regular.ttf")
        // The source's logo shows until the image loads; sourceName must be non-null here and in
        // the icon lookup below, or the !! throws.
        Glide.with(context).load(items[position].image).placeholder(Utils.getLogo(items[position].sourceName!!)).into(holder.image)
        holder.logo.setImageResource(Utils.getIcon(items[position].sourceName!!))

        holder.readMore.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Reads the position at click time instead of capturing the bound position,
                // because inserts or removals after binding can shift which item this view holds.
                val position = holder.adapterPosition
                // The fragment is added over R.id.container and pushed on the back stack, so Back
                // removes it and returns to the list.
                val fragment = WebFragment.newInstance(items[position].link)
                (context as AppCompatActivity).supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.animator.slide_up, R.animator.slide_down)
                    .add(R.id.container, fragment, "webFrag").addToBackStack("webFrag")
                    .show(fragment)
                    .commit()
            }

        })

        holder.share.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val position = holder.adapterPosition
                shareNews(items[position].link)
            }

        })

        holder.image.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val position = holder.adapterPosition
                // Only images that pass Utils.isRealImage open the full-screen view; taps on any
                // other image do nothing.
                if (Utils.isRealImage(items[position].image)) {
                    val fragment = ImageFragment.newInstance(items[position].image!!, items[position].sourceName!!)
                    (context as AppCompatActivity).supportFragmentManager.beginTransaction()
                        .setCustomAnimations(R.animator.slide_up, R.animator.slide_down)
                        .add(R.id.container, fragment, "imageFrag").addToBackStack("imageFrag")
                        .show(fragment)
                        .commit()
                }
            }
        })

        // Read items are dimmed to 0.2 alpha, share and read-more stop being clickable, and the
        // swipe label offers the opposite toggle. Both branches set every property because a
        // recycled holder keeps the previous item's values.
        if (items[position].isRead) {
            holder.share.alpha = 0.2F
            holder.share.isClickable = false
            holder.readMore.alpha = 0.2F
            holder.readMore.isClickable = false

            holder.layout.alpha = 0.2f
            holder.secondLayout.text = "סימון כלא נקרא"
            holder.secondLayout.setTextColor(context.getColor(R.color.colorAccent))
            holder.itemView.isClickable = false

        } else {
            holder.share.alpha = 1.0F
            holder.share.isClickable = true
            holder.readMore.alpha = 1.0F
            holder.readMore.isClickable = true

            holder.layout.alpha = 1f
            holder.secondLayout.text = "סימון כנקרא"
            holder.secondLayout.setTextColor(context.getColor(R.color.colorPrimary))
            holder.itemView.isClickable = true
        }

        // Share and read-more are hidden while the swipe action is revealed. This restores the
        // matching visibility after bind has re-applied the saved swipe state.
        if (holder.swipeContainer.isOpened) {
            holder.readMore.visibility = View.INVISIBLE
            holder.share.visibility = View.INVISIBLE
        } else {
            holder.readMore.visibility = View.VISIBLE
            holder.share.visibility = View.VISIBLE
        }

        // Any slide hides the buttons and only a full close shows them again. Because onOpened is
        // empty, they stay hidden while the card rests open.
        holder.swipeContainer.setSwipeListener(object : SwipeRevealLayout.SwipeListener {
            override fun onClosed(view: SwipeRevealLayout?) {
                holder.readMore.visibility = View.VISIBLE
                holder.share.visibility = View.VISIBLE
            }

            override fun onOpened(view: SwipeRevealLayout?) {

            }

            override fun onSlide(view: SwipeRevealLayout?, slideOffset: Float) {
                holder.readMore.visibility = View.INVISIBLE
                holder.share.visibility = View.INVISIBLE
            }

        })

        holder.secondLayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val position = holder.adapterPosition
                // The card's alpha serves as the current read state: 1f means unread, so a click
                // marks the item read, and any other value marks it unread.
                if (holder.layout.alpha == 1f) {
                    holder.layout.alpha = 0.2f
                    items[position].isRead = true
                    holder.readMore.alpha = 0.2F
                    holder.readMore.isClickable = false
                    holder.share.alpha = 0.2F
                    holder.share.isClickable = false
                    holder.secondLayout.text = "סימון כלא נקרא"
                    holder.secondLayout.setTextColor(context.getColor(R.color.colorAccent))
                    holder.itemView.isClickable = false
                } else {
                    holder.layout.alpha = 1f
                    items[position].isRead = false
                    holder.readMore.alpha = 1.0F
                    holder.readMore.isClickable = true
                    holder.share.alpha = 1.0F
                    holder.share.isClickable = true
                    holder.secondLayout.text = "סימון כנקרא"
                    holder.secondLayout.setTextColor(context.getColor(R.color.colorPrimary))
                    holder.itemView.isClickable = true
                }
                // Closes the swipe with animation, which fires onClosed and brings the buttons
                // back. It then saves the changed item through MainActivity, so the context must
                // be one.
                holder.swipeContainer.close(true)
                (context as MainActivity).updateDataInDb(items[position], true)
            }
        })
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Replaces the whole list with newsModels sorted newest first, and every dateAndTime must be
     * non-null or the sort throws. The diff is computed before items is cleared because the
     * callback is given items itself, which would otherwise already hold the new contents.
     */
    fun addItems(newsModels: ArrayList<BaseNewsModel>) {

        if (newsModels.size > 1) {
            newsModels.sortByDescending { it.dateAndTime!! }
        }

        val diff = DiffUtil.calculateDiff(MyDiffUtilCallBack(newsModels, items))
        items.clear()
        items.addAll(newsModels)
        diff.dispatchUpdatesTo(this)

    }

    /**
     * Inserts one item at its date position by sorting a copy. For example, items B (10:00) and A
     * (9:00) plus C (9:30) give B, C, A. Nothing changes if an item with the same link is already
     * shown.
     */
    fun addItem(newsModel: BaseNewsModel) {
        val copy = ArrayList(items)
        copy.add(newsModel)
        if (copy.size > 1) {
            copy.sortByDescending { it.dateAndTime!! }
        }
        if (!isExist(newsModel)) {
            val diff = DiffUtil.calculateDiff(MyDiffUtilCallBack(copy, items))
            items.clear()
            items.addAll(copy)
            diff.dispatchUpdatesTo(this)
        }
    }

    /**
     * Two items count as the same news when their links match, whatever their ids.
     */
    private fun isExist(newsModel: BaseNewsModel): Boolean {
        return items.any { it.link == newsModel.link }
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Drops every item whose source is res and redraws the whole list.
     */
    fun removeItems(res: String) {
        items.removeIf { it.sourceName == res }
        notifyDataSetChanged()
    }

    private fun webPageOpen(context: Context, urls: String){
        val uri = Uri.parse(urls)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        ContextCompat.startActivity(context, intent, null)
    }

    /**
     * Sends the link as plain text through the system chooser, titled with the share label.
     */
    private fun shareNews(link: String?){
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, link)
        }
        val shareIntent = Intent.createChooser(sendIntent, "שתף")
        ContextCompat.startActivity(context, shareIntent, null)
    }
}
