/*
 * Broadcast receiver that, on any broadcast it gets, logs the event and passes the context to
 * GetDataManager.refreshAllData; the companion holds its action string and request code.
 */
package com.valbeza.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.valbeza.managers.GetDataManager

class CallNewsAlarmReceiver : BroadcastReceiver() {
    companion object {
        const val ACTION_CALL_NEWS_ALARM_RECEIVER = "action_call_news_alarm_receiver"
        const val REQUEST_CODE = 126
    }

    override fun onReceive(context: Context, intent: Intent) {

        Log.d("CallNewsAlarmReceiver", "onReceive")
        GetDataManager.refreshAllData(context)
    }
}
