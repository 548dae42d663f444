// Stand-in for SwipeRevealLayout of the SwipeRevealLayout library (com.chauthai.swipereveallayout),
// written for this project from its callers: child 0 is the layout behind, child 1 the front
// layout that slides aside to reveal it.
package com.chauthai.swipereveallayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * The front slides towards the side on which the layout behind it sits, by that layout's width.
 * When the layout behind spans the full width but not the full height, the front slides up or
 * down by its height instead. A swipe that moves the front past half the way opens it on release;
 * otherwise it closes.
 */
class SwipeRevealLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface SwipeListener {
        fun onClosed(view: SwipeRevealLayout?)
        fun onOpened(view: SwipeRevealLayout?)
        fun onSlide(view: SwipeRevealLayout?, slideOffset: Float)
    }

    var isOpened = false
        private set

    private var swipeListener: SwipeListener? = null

    // Set by ViewBinderHelper to record each change of state; the caller's listener stays apart.
    internal var onStateChanged: ((Boolean) -> Unit)? = null

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var startShift = 0f
    private var dragging = false
    private var settling = false

    fun setSwipeListener(listener: SwipeListener) {
        swipeListener = listener
    }

    fun open(animate: Boolean) = settle(true, animate)

    fun close(animate: Boolean) = settle(false, animate)

    private fun behind(): View? = if (childCount > 1) getChildAt(0) else null

    private fun front(): View? = if (childCount > 1) getChildAt(1) else null

    private fun vertical(): Boolean {
        val behind = behind() ?: return false
        return behind.width >= width && behind.height < height
    }

    /**
     * The side that opens is worked out here from where the layout behind sits. attrs goes only to
     * FrameLayout and no custom attribute is read, whereas the library takes the side from its
     * dragEdge attribute.
     */
    private fun openShift(): Float {
        val behind = behind() ?: return 0f
        return if (vertical()) {
            if (behind.top + behind.bottom < height) behind.height.toFloat() else -behind.height.toFloat()
        } else {
            if (behind.left + behind.right < width) behind.width.toFloat() else -behind.width.toFloat()
        }
    }

    private var View.shift: Float
        get() = if (vertical()) translationY else translationX
        set(value) {
            if (vertical()) translationY = value else translationX = value
        }

    private fun MotionEvent.along(): Float = if (vertical()) y else x

    private fun MotionEvent.across(): Float = if (vertical()) x else y

    private fun settle(open: Boolean, animate: Boolean) {
        val front = front() ?: return
        val target = if (open) openShift() else 0f
        front.animate().cancel()
        if (animate) {
            settling = true
            val animator = front.animate().setDuration(200).setUpdateListener { notifySlide() }
            if (vertical()) animator.translationY(target) else animator.translationX(target)
            animator.withEndAction { setState(open) }
        } else {
            front.shift = target
            setState(open)
        }
    }

    private fun setState(open: Boolean) {
        settling = false
        isOpened = open
        onStateChanged?.invoke(open)
        if (open) swipeListener?.onOpened(this) else swipeListener?.onClosed(this)
    }

    private fun notifySlide() {
        val front = front() ?: return
        val range = abs(openShift())
        if (range > 0) swipeListener?.onSlide(this, abs(front.shift) / range)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The sizes are known only now, so a state set before layout is applied here.
        if (!dragging && !settling) front()?.shift = if (isOpened) openShift() else 0f
    }

    private fun startTouch(ev: MotionEvent) {
        downX = ev.x
        downY = ev.y
        startShift = front()?.shift ?: 0f
        dragging = false
    }

    // Starts a drag only for a move mostly along the sliding axis that would move the front, so
    // other moves stay with the parent (a list or pager).
    private fun startDragIfAlong(ev: MotionEvent) {
        val front = front() ?: return
        val moved = ev.along() - (if (vertical()) downY else downX)
        val crossed = ev.across() - (if (vertical()) downX else downY)
        if (abs(moved) > touchSlop && abs(moved) > abs(crossed) && shiftFor(moved) != startShift) {
            dragging = true
            front.animate().cancel()
            settling = false
            parent?.requestDisallowInterceptTouchEvent(true)
        }
    }

    private fun shiftFor(moved: Float): Float {
        val open = openShift()
        return (startShift + moved).coerceIn(min(0f, open), max(0f, open))
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> startTouch(ev)
            MotionEvent.ACTION_MOVE -> if (!dragging) startDragIfAlong(ev)
        }
        return dragging
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val front = front() ?: return super.onTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> startTouch(ev)
            MotionEvent.ACTION_MOVE -> {
                if (!dragging) startDragIfAlong(ev)
                if (dragging) {
                    front.shift = shiftFor(ev.along() - (if (vertical()) downY else downX))
                    notifySlide()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                // Release decides by position alone, unlike the library, which also opens or
                // closes on a fast fling.
                settle(abs(front.shift) > abs(openShift()) / 2, true)
            }
        }
        return true
    }
}
