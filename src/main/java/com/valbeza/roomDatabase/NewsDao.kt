/*
 * Declares the Room queries on the news table: counting rows, reading all rows, and reading by
 * time range, link, source or search text, plus inserting, updating and deleting rows.
 */
package com.valbeza.roomDatabase

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface NewsDao {

    @Query("SELECT COUNT(*) FROM news")
    fun rowCounter(): Int

    @Delete
    fun delete(newsEntity: NewsEntity)

    @Query("SELECT * FROM news")
    fun getAll(): MutableList<NewsEntity>

    /**
     * Both bounds are inclusive and results come newest first.
     */
    @Query("SELECT * FROM news WHERE dateAndTime <= :endTime AND dateAndTime >= :startTime ORDER BY dateAndTime DESC")
    fun getOldData(startTime: Long, endTime: Long): MutableList<NewsEntity>

    @Query("SELECT * FROM news WHERE link = :link")
    fun getDataByLink(link: String?): NewsEntity?

    @Query("SELECT * FROM news WHERE sourceName = :res ORDER BY dateAndTime DESC")
    fun getDataBySrc(res: String): MutableList<NewsEntity>

    /**
     * Only the columns are lowercased, so callers pass a lowercase pattern with their own %
     * wildcards.
     */
    @Query("SELECT * FROM news WHERE lower(link) LIKE :search OR lower(title) LIKE :search OR lower(description) LIKE :search")
    fun getDataBySearch(search: String?): NewsEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(newsEntity: NewsEntity?)

    @Query("DELETE FROM news")
    fun deleteAll()

    @Update
    fun update(newsEntity: NewsEntity): Int
}
