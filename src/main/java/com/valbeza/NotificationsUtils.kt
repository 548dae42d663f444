/*
 * Schedules background refreshing with WorkManager when the stored GET_NOTIFICATIONS flag is true.
 * It builds a periodic request for NotificationsWorkerManager that needs a connected network and
 * enqueues it under one fixed unique name.
 */
package com.valbeza

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

object NotificationsUtils {

    fun startNotificationsWorK(context: Context) {
        // When the flag is false or missing, nothing is scheduled, and work that was already
        // enqueued is left as it is.
        if (SharedData.getInstance().getPrefBoolean(Constants.GET_NOTIFICATIONS, false)) {
            val constraints =
                Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

            val noti_interval = SharedData.getInstance()
                .getPrefLong(Constants.INTERVAL_TIME, (1000 * 60 * 10).toLong())
            // WorkManager raises any periodic interval below its 15-minute minimum, so this runs
            // at most every 15 minutes, whatever shorter interval is stored.
            val request = PeriodicWorkRequest.Builder(
                NotificationsWorkerManager::class.java,
                noti_interval, TimeUnit.MILLISECONDS
            ).setInitialDelay(0, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .build()

            // REPLACE cancels any work under the same unique name and enqueues this request, so
            // there is at most one such job and every call restarts its schedule.
            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork(
                    "com.valbeza",
                    ExistingPeriodicWorkPolicy.REPLACE,
                    request
                )
        }
    }

}
