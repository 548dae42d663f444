/*
 * Fetches RSS feeds from the checked sources one at a time, enriches each new article with
 * link-preview metadata, stores it in the Room database and in SharedPreferences, and deletes
 * stored articles older than four days. Control runs as a chain of async callbacks: refreshAllData
 * loads the sources and the saved links, parseBaseRss parses the head of the queue, getFullOrNext
 * either moves to the next source or hands new items to parseFullData, and getNextFullOrNext drops
 * each item once it is handled. sourcesHasChecked is the shared work queue, and a source leaves it
 * only when its items run out. baseDataPerSource mirrors the "base_rss_by_source" preference, so
 * links already saved are skipped on later refreshes.
 */
package com.valbeza.managers

import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valbeza.SharedData
import com.valbeza.Utils
import com.valbeza.models.BaseNewsModel
import com.valbeza.models.BaseRSSModel
import com.valbeza.models.SourceModel
import com.valbeza.receivers.NotificationService
import com.valbeza.receivers.ResetDataCallback
import com.valbeza.roomDatabase.DbWorkerThread
import com.valbeza.roomDatabase.NewsDatabase
import com.valbeza.roomDatabase.Transformator
import com.prof.rssparser.Article
import com.prof.rssparser.OnTaskCompleted
import com.prof.rssparser.Parser

import io.github.ponnamkarthik.richlinkpreview.MetaData
import io.github.ponnamkarthik.richlinkpreview.ResponseListener
import io.github.ponnamkarthik.richlinkpreview.RichPreview

import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * GetDataManager adds new data from the checked sources into the database
 * and deletes old data
 */
object GetDataManager {
    /**
     * Reassigned by deleteNewsData and insertDataInDb; haveOldData reads it, so one of those must
     * run first.
     */
    private lateinit var mRoomDB: NewsDatabase
    /**
     * Each of deleteNewsData, refreshAllData and insertDataInDb replaces it, so it holds only the
     * most recently started worker.
     */
    private lateinit var mDbWorkerThread: DbWorkerThread
    private var mSources: ArrayList<SourceModel> = ArrayList()
    /**
     * Work queue: index 0 is the source parsed next, and finished sources are removed by name.
     */
    private var sourcesHasChecked: ArrayList<SourceModel> = ArrayList()
    private val mSharedData: SharedData = SharedData.getInstance()
    /**
     * Source name to RSS items already saved; loaded from and written back to the
     * "base_rss_by_source" preference.
     */
    internal var baseDataPerSource: HashMap<String, ArrayList<BaseRSSModel>> = HashMap()

    /**
     * Starts its own worker thread and opens the database, then queues one task that deletes every
     * article older than the cutoff.
     */
    fun deleteNewsData(context: Context, listener: ResetDataCallback) {
        Log.d("deleteNewsData", "----------------------------")
        mDbWorkerThread = DbWorkerThread("dbWorkerThread")
        mDbWorkerThread.start()
        mRoomDB = NewsDatabase(context)
        // The cutoff is four days: now minus 4 × 86,400,000 = 345,600,000 ms.
        // parseFullData uses the same four-day window.
        val fourDaysBefore = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4)
        val task = Runnable {
            // Runs on the worker thread; haveOldData scans all rows before getOldData lists the
            // ones to delete.
            if (haveOldData(fourDaysBefore)) {
                // Listing old articles
                val oldArticles = mRoomDB.newsDao().getOldData(0, fourDaysBefore)
                if (oldArticles.isNotEmpty()) {
                    for (item in oldArticles) {
                        mRoomDB.newsDao().delete(item)
                    }
                    // Called on the worker thread, once, and only if at least one row was deleted.
                    listener.onDatDeleted()
                }
            }
        }
        mDbWorkerThread.postTask(task)
    }

    /**
     * True if any stored row's dateAndTime is before the cutoff; a row with a null dateAndTime
     * throws from the !!.
     */
    internal fun haveOldData(fourDaysBefore: Long):Boolean = mRoomDB.newsDao().getAll().firstOrNull { it.dateAndTime!! < fourDaysBefore } != null

    fun refreshAllData(context: Context) {
        mDbWorkerThread = DbWorkerThread("dbWorkerThread")
        mDbWorkerThread.start()
        mSources = getCurrentSources(context)
        baseDataPerSource = getBaseDataPerSource()
        // A separate copy, so removing finished sources leaves mSources unchanged.
        sourcesHasChecked = ArrayList(mSources.filter { it.isChecked })
        Log.d("refreshData", "sourcesHasChecked.size = ${sourcesHasChecked.size}")
        // Nothing starts when no source is checked or the "in_progress" preference is true.
        if (sourcesHasChecked.isNotEmpty() && !mSharedData.getPrefBoolean("in_progress", false)) {
            parseBaseRss(context)
        }
    }

    private fun parseBaseRss(context: Context) {
        // Always the head of the queue; every caller checks the queue is non-empty first.
        val url = sourcesHasChecked[0].sourceUrl
        val name = sourcesHasChecked[0].name
        val newDataToParse = ArrayList<BaseRSSModel>()
        val parser = Parser()
        parser.onFinish(object : OnTaskCompleted {
            //what to do when the parsing is done
            override fun onTaskCompleted(articles: List<Article>) {
                // See if we still don't have any data for this source put it empty list for the source
                if (baseDataPerSource[name] == null) {
                    baseDataPerSource[name] = ArrayList<BaseRSSModel>()
                }
                for (article in articles) {
                    // if this article doesn't exist in that source list- great - add it. Else do nothing.
                    if (!isExist(baseDataPerSource[name], article.link!!)) {
                        val item = createBaseRSSModel(name, article)
                        newDataToParse.add(item)
                    }
                }
                getFullOrNext(newDataToParse, context, name)
            }

            //what to do in case of error
            override fun onError(e: Exception) {
                // A parse failure is treated like a feed with no new items, so the chain moves on
                // to the next source.
                getFullOrNext(newDataToParse, context, name)
            }
        })

        // Parsing is asynchronous; the chain continues only from the callbacks above.
        parser.execute(url)
    }

    // we are getting FullData from newsModel only when we find not existed item
    internal fun getFullOrNext(newDataToParse: ArrayList<BaseRSSModel>, context: Context, name: String) {
        // With no new items, this source is dropped and the next one is parsed. Otherwise its
        // items are processed one by one, and the queue advances from getNextFullOrNext.
        if (newDataToParse.isEmpty()) {
            // Take the object from the list by name
            val source = sourcesHasChecked.firstOrNull { it.name == name }
            source?.let { sourcesHasChecked.remove(source) }
            if (sourcesHasChecked.isNotEmpty()) parseBaseRss(context)
        } else {
            parseFullData(context, newDataToParse)
        }
    }

    private fun parseFullData(context: Context, baseRSSModelList: ArrayList<BaseRSSModel>) {
        // Always the head of the list; getNextFullOrNext removes it once it is handled.
        val item = baseRSSModelList[0]

        val url = item.link
        val pubDate = Utils.getFixedPubDate(item.pubDate, item.sourceName)
        // Only items dated within the last four days get a preview. An item dated five days ago
        // skips straight to getNextFullOrNext and is never saved to preferences, so it counts as
        // new again on the next refresh.
        if (pubDate!! > (System.currentTimeMillis() - TimeUnit.DAYS.toMillis(4))) {
            val richPreview = RichPreview(object : ResponseListener {
                override fun onData(metaData: MetaData) {
                    val newsModel = createNewsModel(context, item, metaData)
                    //  Save the RSS item in preferences
                    saveListOfBaseRss(item)
                    //  Save model in db
                    insertDataInDb(context, newsModel)

                    // When new data is inserted we are sending it to notification -
                    // Only if in settings user choose to get notification
                    // and data refreshing is not in progress
                    if (SharedData.getInstance().getPrefBoolean("get_notifications", false)
                        && !mSharedData.getPrefBoolean("in_progress", false)
                    ) {
                        val serviceIntent = Intent(context, NotificationService::class.java)
                        // The service receives the model as a Gson JSON string under the
                        // "newsModel" extra.
                        serviceIntent.putExtra("newsModel", Gson().toJson(newsModel))
                        ContextCompat.startForegroundService(context, serviceIntent)
                    }
                    // Every branch ends in getNextFullOrNext, which keeps the chain going.
                    getNextFullOrNext(baseRSSModelList, context, item)
                }

                override fun onError(e: Exception) {
                    Log.d("parseFullData", "onError: ${e.message}")
                    // A failed preview saves nothing, so this link is tried again on the next
                    // refresh.
                    getNextFullOrNext(baseRSSModelList, context, item)
                }
            })
            richPreview.getPreview(url)
        } else {
            getNextFullOrNext(baseRSSModelList, context, item)
        }
    }

    internal fun getNextFullOrNext(baseRSSModelList: ArrayList<BaseRSSModel>, context: Context, item: BaseRSSModel) {
        // Drops the item just handled; the size guard keeps an empty list from throwing.
        if (baseRSSModelList.size > 0) baseRSSModelList.removeAt(0)
        // we finished with current category
        if (baseRSSModelList.size <= 0) {
            // Take the object from the list by name
            val source = sourcesHasChecked.firstOrNull { it.name == item.sourceName }
            if (source != null) sourcesHasChecked.remove(source)
            if (sourcesHasChecked.size > 0) parseBaseRss(context)
            else Log.d("getNextFullOrNext", "FINISH")
        } else {
            parseFullData(context, baseRSSModelList)
        }
    }


    /**
     * Metadata title and description win when non-empty. A missing image or favicon falls back to
     * the source logo from Utils. The date goes through Utils.getFixedPubDate, like the four-day
     * check.
     */
    fun createNewsModel(context: Context, baseRSSModel: BaseRSSModel, metaData: MetaData): BaseNewsModel {
        val link = baseRSSModel.link
        val sourceName = baseRSSModel.sourceName
        val title = if (metaData.title.isNotEmpty()) metaData.title else baseRSSModel.title
        val description = if (metaData.description.isNotEmpty()) metaData.description else baseRSSModel.description
        val date = Utils.getFixedPubDate(baseRSSModel.pubDate, baseRSSModel.sourceName)
        val imageUrl =
            if (metaData.imageurl.isNullOrEmpty()) Utils.getStringLogo(context, baseRSSModel.sourceName)
            else metaData.imageurl
        val logo =
            if (metaData.favicon.isNullOrEmpty()) Utils.getStringLogo(context, baseRSSModel.sourceName)
            else metaData.favicon
        val newsModel = BaseNewsModel(link, sourceName, title, link, description, date, imageUrl, logo, isRead = false)
        Log.d("createNewsModel: ", newsModel.toString())
        return newsModel
    }

    /**
     * The !! throws on a null article link.
     */
    fun createBaseRSSModel(sourceName: String, article: Article): BaseRSSModel {
        return BaseRSSModel(
            sourceName = sourceName,
            title = article.title,
            link = article.link!!,
            description = article.description,
            pubDate = article.pubDate
        )
    }

    fun createBaseRSSModel(
        sourceName: String,
        title: String,
        link: String,
        description: String,
        pubDate: String
    ): BaseRSSModel {
        return BaseRSSModel(sourceName, title, link, description, pubDate)
    }

    /**
     * With no saved "source_model_list", the default is the full list from
     * createDefaultSourceModelsList, with every source unchecked, so a first refresh finds nothing
     * checked. Also overwrites mSources.
     */
    private fun getCurrentSources(context: Context): ArrayList<SourceModel> {
        val defaultSourcesList = createDefaultSourceModelsList(context)
        val jsonSourceList = mSharedData.getPrefString(
            "source_model_list", Gson().toJson(defaultSourcesList,
                object : TypeToken<ArrayList<SourceModel>>() {}.type
            )
        )
        mSources = Gson().fromJson(
            jsonSourceList,
            object : TypeToken<ArrayList<SourceModel>>() {}.type
        )
        return mSources
    }

    /**
     * If the preference is missing, the current in-memory map is serialized and read back. Either
     * way, the field is replaced by the newly deserialized map.
     */
    fun getBaseDataPerSource(): HashMap<String, ArrayList<BaseRSSModel>> {
        val baseRssDataJson =
            mSharedData.getPrefString("base_rss_by_source", Gson().toJson(baseDataPerSource,
                object : TypeToken<HashMap<String, ArrayList<BaseRSSModel>>>() {}.type))
        baseDataPerSource = Gson().fromJson(
            baseRssDataJson,
            object : TypeToken<HashMap<String, ArrayList<BaseRSSModel>>>() {}.type
        )
        return baseDataPerSource
    }

    /**
     * One SourceModel per name from Utils.getNameOfSources, each unchecked.
     */
    private fun createDefaultSourceModelsList(context: Context): ArrayList<SourceModel> {
        val defaultSourcesList = ArrayList<SourceModel>()
        for (item in Utils.getNameOfSources(context)) {
            val logoLink = Utils.getStringLogo(context, item)
            val sourceLinks = Utils.getSourceLinks(context, item)
            defaultSourcesList.add(SourceModel(item, logoLink, sourceLinks, isChecked = false))
        }
        return defaultSourcesList
    }

    /**
     * A null list counts as not containing the link.
     */
    fun isExist(list: ArrayList<BaseRSSModel>?, link: String): Boolean = (list?.any { it.link == link } ?: false)

    fun saveListOfBaseRss(baseRSSModel: BaseRSSModel) {
        // Reloads from preferences before adding, so the write below starts from the stored map.
        baseDataPerSource = getBaseDataPerSource()
        // A source with no stored list yet gets one here.
        baseDataPerSource.getOrPut(baseRSSModel.sourceName) { ArrayList() }.add(baseRSSModel)
        saveBaseDataPerSource()
    }

    /**
     * Writes the whole map, replacing the previous preference value.
     */
    private fun saveBaseDataPerSource() {
        val json = Gson().toJson(baseDataPerSource,
            object : TypeToken<HashMap<String, ArrayList<BaseRSSModel>>>() {}.type)
        mSharedData.setPrefString("base_rss_by_source",json)
    }

    /**
     * Each insert starts a new worker thread, which ends once the insert is done. It replaces the
     * shared field that deleteNewsData set.
     */
    fun insertDataInDb(context: Context, newsModel: BaseNewsModel) {
        // Opens a fresh NewsDatabase on each call and replaces the shared field.
        mRoomDB = NewsDatabase(context)
        val task = Runnable {
            val entity = Transformator.newsToEntity(newsModel)
            mRoomDB.newsDao().insert(entity)
        }
        mDbWorkerThread = DbWorkerThread("dbWorkerThread")
        mDbWorkerThread.start()
        mDbWorkerThread.postTask(task)
        mDbWorkerThread.quitSafely()
    }

}
