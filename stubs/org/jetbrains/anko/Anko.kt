// Stand-in for the Anko library (org.jetbrains.anko), written for this project from its callers:
// doAsync, Context.notificationManager and TextView.textColor only.
package org.jetbrains.anko

import android.app.NotificationManager
import android.content.Context
import android.util.Log
import android.widget.TextView

/**
 * Runs the task on a new background thread. A failure is logged, not thrown at the caller.
 */
fun doAsync(task: () -> Unit) {
    // Starts a thread per call and returns nothing, unlike Anko's executor-backed Future.
    Thread {
        try {
            task()
        } catch (e: Exception) {
            Log.e("doAsync", "task failed", e)
        }
    }.start()
}

val Context.notificationManager: NotificationManager
    get() = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)
