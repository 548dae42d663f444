package com.valbeza

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.valbeza.managers.GetDataManager

/**
 * This runs as the unique periodic work from NotificationsUtils, only while a network is
 * connected.
 */
class NotificationsWorkerManager(val context: Context, params: WorkerParameters) :
    Worker(context, params) {


    // Refreshes all news data; the periodic schedule runs it again.
    override fun doWork(): Result {
        GetDataManager.refreshAllData(context)
        return Result.success()
    }

}
