package com.valbeza.receivers

import android.os.Handler

abstract class DeleteDataTimer {
    private lateinit var runnableCode: Runnable
    /**
     * Handler() binds to the looper of the constructing thread, so ticks run there; that thread
     * needs a looper.
     */
    private val handler = Handler()

    // called on every tick of the timer
    abstract fun onTimer()

    // run an (indefinite) timer that's first called after [delayMS] and then each [intervalMS] repeatedly
    open fun startDelayed(intervalMS: Long, delayMS: Long) {
        runnableCode = object : Runnable {
            override fun run() {
                // Reposting before onTimer spaces ticks from each tick's start, not its end.
                handler.postDelayed(runnableCode, intervalMS)
                onTimer()
            }
        }

        // start it with:
        handler.postDelayed(runnableCode, delayMS)
    }

    // start a timer that's same as above, but the timer is first called immediately
    open fun start(intervalMS: Long) {
        startDelayed(intervalMS, 0)
    }

    // stop the timer
    open fun stop() {
        // Call only after start or startDelayed, since runnableCode is unset before then.
        handler.removeCallbacks(runnableCode)
    }
}
