/*
 * Base activity that follows network connectivity only while it is in the foreground. It registers
 * a NetworkStateReceiver in onResume and releases it in onPause, while the listener callbacks
 * update isNetworkConnected for subclasses, and any click goes back.
 */
package com.valbeza.activities

import android.content.IntentFilter
import android.net.ConnectivityManager
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.valbeza.receivers.NetworkStateReceiver

open class BaseActivity : AppCompatActivity(), View.OnClickListener,
    NetworkStateReceiver.NetworkStateReceiverListener {
    private val networkStateReceiver = NetworkStateReceiver()
    /**
     * This stays false until the receiver calls one of the two callbacks.
     */
    protected var isNetworkConnected: Boolean = false
    private var mToolbar: Toolbar? = null


    override fun onResume() {
        networkStateReceiver.addListener(this)
        registerReceiver(networkStateReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        super.onResume()
    }

    override fun onPause() {
        networkStateReceiver.removeListener(this)
        // Unregistering must pair with the registration in onResume, because Android throws
        // IllegalArgumentException for a receiver that is not registered.
        unregisterReceiver(networkStateReceiver)
        super.onPause()
    }

    override fun onClick(v: View) {
        onBackPressed()
    }

    override fun networkAvailable() {
        isNetworkConnected = true
    }

    override fun networkUnavailable() {
        isNetworkConnected = false
    }
}
