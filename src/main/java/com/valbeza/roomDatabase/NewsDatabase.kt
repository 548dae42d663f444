/*
 * Room database holding only the news table, kept as one shared instance per process; call
 * NewsDatabase(context) to get it and newsDao() to run queries.
 */
package com.valbeza.roomDatabase

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [NewsEntity::class], version = 1, exportSchema = false)
abstract class NewsDatabase : RoomDatabase() {

    abstract fun newsDao(): NewsDao

    companion object {
        @Volatile
        private var INSTANCE: NewsDatabase? = null
        private val LOCK = Any()

        /**
         * The volatile read skips locking once the database is built; the second check inside the
         * lock stops two racing threads from each building one.
         */
        operator fun invoke(context: Context) = INSTANCE ?: synchronized(LOCK) {
            INSTANCE ?: buildDatabase(context).also {
                INSTANCE = it
            }
        }

        private fun buildDatabase(context: Context) =
            Room.databaseBuilder(
                context,
                NewsDatabase::class.java, "news-list.db"
            ).build()
    }
}
