/*
 * Turns touches on a RecyclerView into item click and long-press callbacks. Each event seen by
 * onInterceptTouchEvent goes to a GestureDetector. When the detector reports a completed tap, the
 * child under the finger is reported as clicked and the event is consumed. The detector's own
 * long-press callback reports the long click. Positions come from getChildAdapterPosition, which
 * can be RecyclerView.NO_POSITION (-1) for a child not bound to the adapter.
 */
package com.valbeza.managers

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RecyclerItemClickListener(context: Context?, recyclerView: RecyclerView, private val mListener: OnItemClickListener?) : RecyclerView.OnItemTouchListener {
    var mGestureDetector : GestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true makes onTouchEvent return true for the up event of a tap, which is what
        // triggers the click in onInterceptTouchEvent.
        override fun onSingleTapUp(motionEvent: MotionEvent): Boolean {
            return true
        }

        override fun onLongPress(motionEvent: MotionEvent) {
            val childView = recyclerView.findChildViewUnder(motionEvent.x, motionEvent.y)
            if (childView != null && mListener != null) {
                mListener.onLongItemClick(childView, recyclerView.getChildAdapterPosition(childView))
            }
        }
    })

    override fun onInterceptTouchEvent(view: RecyclerView, motionEvent: MotionEvent): Boolean {
        val childView = view.findChildViewUnder(motionEvent.x, motionEvent.y)
        // Because && short-circuits, the detector is fed only events that land on a child while a
        // listener exists.
        if (childView != null && mListener != null && mGestureDetector.onTouchEvent(motionEvent)) {
            mListener.onItemClick(childView, view.getChildAdapterPosition(childView))
            // Returning true intercepts the gesture; later events then go to the empty
            // onTouchEvent below.
            return true
        }
        return false
    }

    override fun onTouchEvent(view: RecyclerView, motionEvent: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    interface OnItemClickListener {
        fun onItemClick(view: View?, position: Int)
        fun onLongItemClick(view: View?, position: Int)
    }
}
