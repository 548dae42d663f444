/*
 * Room row for one news item, keyed by a caller-supplied id rather than a generated one; it can
 * also be built straight from a BaseNewsModel.
 */
package com.valbeza.roomDatabase

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.valbeza.models.BaseNewsModel

@Entity(tableName = "news")
data class NewsEntity(
    @PrimaryKey(autoGenerate = false) var id: String = "",
    var sourceName: String? = "",
    var title: String? = "",
    var link: String = "",
    var description: String? = "",
    var dateAndTime: Long? = 0L,
    var image: String? = "",
    var logo: String? = "",
    var isRead: Boolean
) {

    /**
     * Nullable text fields become the string "null" through toString(), and a null dateAndTime
     * throws here.
     */
    constructor(newsModel: BaseNewsModel) : this(
        newsModel.id,
        newsModel.sourceName.toString(),
        newsModel.title.toString(),
        newsModel.link.toString(),
        newsModel.description.toString(),
        newsModel.dateAndTime!!,
        newsModel.image.toString(),
        newsModel.logo.toString(),
        newsModel.isRead
    )

}
