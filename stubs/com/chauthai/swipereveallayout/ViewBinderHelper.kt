// Stand-in for ViewBinderHelper of the SwipeRevealLayout library (com.chauthai.swipereveallayout),
// written for this project from its callers: keeps each row id's open or closed state while
// RecyclerView reuses the row views.
package com.chauthai.swipereveallayout

class ViewBinderHelper {
    /**
     * The library's helper can also save these states to a Bundle; this one cannot.
     */
    private val openedById = HashMap<String, Boolean>()

    /**
     * Shows the layout in the state last recorded for this id (closed if none), without
     * animation, and from now on records its changes under this id.
     */
    fun bind(swipeLayout: SwipeRevealLayout, id: String) {
        swipeLayout.onStateChanged = { opened -> openedById[id] = opened }
        if (openedById[id] == true) swipeLayout.open(false) else swipeLayout.close(false)
    }
}
