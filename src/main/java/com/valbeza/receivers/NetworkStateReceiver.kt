package com.valbeza.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.valbeza.Utils

/**
 * Registered for CONNECTIVITY_ACTION; on each broadcast it reads the current connectivity and
 * tells every listener whether the network is there.
 */
class NetworkStateReceiver : BroadcastReceiver() {
    private val listeners = ArrayList<NetworkStateReceiverListener>()

    override fun onReceive(context: Context, intent: Intent) {
        val isAvailable = Utils.isNetworkAvailable(context)
        listeners.forEach {
            if (isAvailable) it.networkAvailable() else it.networkUnavailable()
        }
    }

    fun addListener(listener: NetworkStateReceiverListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: NetworkStateReceiverListener) {
        listeners.remove(listener)
    }

    interface NetworkStateReceiverListener {
        fun networkAvailable()
        fun networkUnavailable()
    }
}
