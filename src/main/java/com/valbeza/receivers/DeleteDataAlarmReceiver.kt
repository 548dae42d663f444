/*
 * Broadcast receiver that passes the context and a ResetDataCallback to
 * GetDataManager.deleteNewsData, then calls Utils.setDeleteDataAlarManager with true whether or
 * not a callback was set.
 */
package com.valbeza.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.valbeza.Utils
import com.valbeza.managers.GetDataManager

class DeleteDataAlarmReceiver : BroadcastReceiver() {

    companion object {
        const val ACTION_DELETE_DATA_ALARM_RECEIVER = "action_delete_data_alarm_receiver"
        const val REQUEST_CODE = 127

        /**
         * The callback lives in the companion, so every receiver instance shares it; until
         * setListener runs, the deletion is skipped, and each later call replaces the previous
         * callback.
         */
        private var listener: ResetDataCallback? = null

        fun setListener(listener: ResetDataCallback) {
            this.listener = listener
        }
    }

    override fun onReceive(context: Context, intent: Intent) {

        Log.d("DeleteDataAlarmReceiver", "onReceive")
        listener?.let {
            GetDataManager.deleteNewsData(context, it)
        }
        Utils.setDeleteDataAlarManager(context, true)
    }
}
