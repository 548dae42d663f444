/*
 * Runs posted Runnables in order on its own looper thread; call start() before postTask, which
 * needs that looper.
 */
package com.valbeza.roomDatabase

import android.os.Handler
import android.os.HandlerThread

class DbWorkerThread(
    threadName: String
) : HandlerThread(threadName) {

    private var mWorkerHandler: Handler? = null

    override fun onLooperPrepared() {
        super.onLooperPrepared()
        mWorkerHandler = Handler(looper)
    }

    fun postTask(task: Runnable) {
        mWorkerHandler = Handler(looper)
        mWorkerHandler!!.post(task)
    }
}
