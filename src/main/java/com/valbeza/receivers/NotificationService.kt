/*
 * Foreground IntentService that turns a JSON news item from the "newsModel" extra into a grouped
 * notification. onCreate creates the channel when needed and puts the service in the foreground
 * with a minimal notification. onHandleIntent parses the JSON with Gson and hands the item to
 * singleNotification. That method takes a rotating id from preferences and skips titles already in
 * a saved list of seen titles. For any other title it posts one notification for the item and one
 * summary for its source, and both open MainActivity. The id counter and the seen list live in
 * SharedData preferences, so they carry over between service instances.
 */
package com.valbeza.receivers

import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valbeza.R
import com.valbeza.SharedData
import com.valbeza.Utils
import com.valbeza.activities.MainActivity
import com.valbeza.models.BaseNewsModel
import org.jetbrains.anko.notificationManager

class NotificationService : IntentService(NotificationService::class.simpleName) {
    companion object {
        const val CHANNEL_ID = "com.valbeza.CHANNEL_ID"
        const val CHANNEL_NAME = "News Notification"
    }

    /**
     * Raw JSON of the current item, kept so it can be forwarded unchanged to MainActivity.
     */
    private lateinit var newsModelString: String

    private var singleNotificationId = 0
    /**
     * Titles already notified; singleNotification reloads this list from preferences.
     */
    private var notifHasShowen = arrayListOf<String>()

    override fun onCreate() {
        super.onCreate()
        startForeground()
    }

    private fun startForeground() {
        // The channel is created only while the app has fewer than two channels registered.
        if (notificationManager.notificationChannels.size < 2) {
            createChannel()

        }

        // Both branches build a minimum-priority service notification on CHANNEL_ID; only the
        // order of the builder calls differs.
        val notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            NotificationCompat.Builder(this, CHANNEL_ID)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .setSmallIcon(R.mipmap.ic_logo)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .build()
        else
            NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_logo)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build()

        val notificationId = 101
        // Called from onCreate, so the service is already in the foreground before any intent is
        // handled.
        startForeground(notificationId, notification)
    }

    override fun onHandleIntent(intent: Intent?) {
        // A missing intent, extras or "newsModel" string throws NullPointerException, which ends
        // the handling of this intent.
        newsModelString = intent?.extras?.getString("newsModel") ?: throw NullPointerException()

        val gson = Gson()
        val baseNewsModel = gson.fromJson<BaseNewsModel>(newsModelString, object : TypeToken<BaseNewsModel>() {}.type)
        singleNotification(baseNewsModel)
    }

    /**
     * Serializes the whole seen list to JSON under "notification_has_show", overwriting the stored
     * value.
     */
    private fun saveNotifHasShowenList() {
        val json = Gson().toJson(notifHasShowen, object : TypeToken<ArrayList<String>>() {}.type)
        SharedData.getInstance().setPrefString("notification_has_show", json)
    }

    private fun getNotifHasShowenList(): ArrayList<String>? {
        val listAsJson = SharedData.getInstance().getPrefString("notification_has_show", "")
        // Returns null when the stored string is empty, which is also the default for a missing
        // key.
        return if (listAsJson.isNotEmpty()) {
            Gson().fromJson<ArrayList<String>>(listAsJson, object : TypeToken<ArrayList<String>>() {}.type)

        } else {
            null
        }
    }

    /**
     * High-importance channel with vibration, badge and lights, shown in full on the lock screen.
     */
    private fun createChannel() {
        val notificationImportance = NotificationManager.IMPORTANCE_HIGH
        val notificationChannel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, notificationImportance)
        notificationChannel.enableVibration(true)
        notificationChannel.setShowBadge(true)
        notificationChannel.enableLights(true)
        notificationChannel.description = "ידיעות חדשותיות מהאתרים הגדולים בישראל"
        notificationChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        notificationManager.createNotificationChannel(notificationChannel)

    }

    private fun singleNotification(newsModel: BaseNewsModel) {

        // Stored 0, which is also the default, gives id 1; stored 999 gives 1000, which wraps to
        // 0. Ids therefore stay within 0..999 and repeat after the wrap.
        var notifId = SharedData.getInstance().getPrefInt("notification_id", 0)
        singleNotificationId = notifId + 1

        if (singleNotificationId == 1000) {
            singleNotificationId = 0
        }
        SharedData.getInstance().setPrefInt("notification_id", singleNotificationId)

        var notificationDataSource: String? = null
        // When a stored list exists it replaces the in-memory one, so titles seen by earlier
        // service instances are detected.
        this.notifHasShowen = if (getNotifHasShowenList() != null) getNotifHasShowenList()!! else notifHasShowen

        // A title already in the list means this item was notified before, and nothing is posted.
        for (dataSource in notifHasShowen) {
            if (dataSource == newsModel.title) {
                notificationDataSource = dataSource
                break
            }
        }
        if (notificationDataSource == null) {

            // The title is recorded and saved before posting; a null title makes !! throw.
            notifHasShowen.add(newsModel.title!!)
            saveNotifHasShowenList()

            // The group id serves as both the summary's notification id and its PendingIntent
            // request code; for example, id 3 gives key "bundle_notification_3" for all of that
            // source's items.
            val groupId: Int = Utils.getBundleGroupIdByName(newsModel.sourceName)
            val groupKey = "bundle_notification_${groupId}"

            val summaryIntent = Intent(this@NotificationService, MainActivity::class.java)
            summaryIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            val summaryPendingIntent = PendingIntent.getActivity(this@NotificationService, groupId, summaryIntent, PendingIntent.FLAG_UPDATE_CURRENT)

            // Create builder for the group summary notification
            val builder = NotificationCompat.Builder(this@NotificationService, CHANNEL_ID)
                    .setGroup(groupKey)
                    .setGroupSummary(true)
                    .setContentTitle(newsModel.sourceName)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(resources, Utils.getIcon(newsModel.sourceName!!)))
                    .setStyle(NotificationCompat.InboxStyle()
                            .setSummaryText(newsModel.sourceName)
                    )
                    .setAutoCancel(true)
                    .setContentIntent(summaryPendingIntent)

            // The item's intent carries the original JSON, a notification flag and the item's own
            // id.
            val intent = Intent(this@NotificationService, MainActivity::class.java)
            intent.putExtra("newsModel", newsModelString)
            intent.putExtra("notification", true)
            intent.putExtra("notification_id", singleNotificationId)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP

            // The request code equals the item id, so items keep separate PendingIntents;
            // FLAG_UPDATE_CURRENT swaps in new extras when an id is reused after the wrap.
            var pendingIntent = PendingIntent.getActivity(this@NotificationService, singleNotificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT)

            val childBuilder = NotificationCompat.Builder(this@NotificationService, CHANNEL_ID)
            childBuilder.setDefaults(Notification.DEFAULT_ALL)
            childBuilder.setSmallIcon(R.drawable.notification_icon)
            childBuilder.setLargeIcon(BitmapFactory.decodeResource(resources, Utils.getIcon(newsModel.sourceName!!)))
            childBuilder.setContentTitle(newsModel.title)
            childBuilder.setGroupSummary(false)
            childBuilder.setShowWhen(true)
            childBuilder.setContentText(newsModel.description)
            childBuilder.setContentIntent(pendingIntent)

            childBuilder.setStyle(NotificationCompat.BigTextStyle()
                    .bigText(newsModel.description))
            childBuilder.priority = NotificationCompat.PRIORITY_HIGH
            childBuilder.setAutoCancel(true)

            //Set notification Sound to default.
            childBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            childBuilder.setGroup(groupKey) // the source's group key merges its notifications
            // When Utils.isRealImage accepts the URL, BigPictureStyle replaces the BigTextStyle
            // set above; the bitmap is fetched here on the IntentService worker thread.
            if (newsModel.image != null && Utils.isRealImage(newsModel.image!!)) {
                val style = NotificationCompat.BigPictureStyle().bigPicture(Utils.getBitmapFromURL(newsModel.image!!)).setSummaryText(newsModel.description)
                childBuilder.setStyle(style)
            }

            // The item is posted under its rotating id, then the source summary is posted again
            // under the group id each time.
            notificationManager.notify(singleNotificationId, childBuilder.build())
            notificationManager.notify(groupId, builder.build())
        }
    }
}
