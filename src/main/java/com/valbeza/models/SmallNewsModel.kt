/*
 * Holds one news item for display, passes every field up to BaseNewsModel, and can be built
 * straight from a stored NewsEntity. Its compareTo acts as an equality check over the content
 * fields, not as an ordering.
 */
package com.valbeza.models

import com.valbeza.roomDatabase.NewsEntity

class SmallNewsModel(
        override var id: String = "",
        override var sourceName: String?,
        override var title: String?,
        override var link: String,
        override var description: String?,
        override var dateAndTime: Long?,
        override var image: String?,
        override var logo: String?,
        override var isRead: Boolean
) : BaseNewsModel(id, sourceName, title, link, description, dateAndTime, image, logo, isRead) {

    /**
     * Each nullable entity field goes through toString, so a missing value becomes the text "null"
     * rather than null. dateAndTime is asserted non-null, and a null there throws
     * NullPointerException.
     */
    constructor(newsEntity: NewsEntity) : this(newsEntity.id.toString(),
            newsEntity.sourceName.toString(), newsEntity.title.toString(), newsEntity.link.toString(),
            newsEntity.description.toString(), newsEntity.dateAndTime!!, newsEntity.image.toString(),
            newsEntity.logo.toString(), newsEntity.isRead)

    override fun toString(): String {
        return "NewsModel(id=$id,ressource=$sourceName,title=$title, link=$link," +
                " description=$description, dateAndTime=$dateAndTime.toString()," +
                " image=$image, logo=$logo, isRead=$isRead)"
    }

    /**
     * Returns 0 only when id, link, title, sourceName, description, dateAndTime, image and logo
     * all match, and 1 otherwise, so a change in isRead alone still gives 0. Passing any other
     * BaseNewsModel subtype makes the cast throw ClassCastException.
     */
    override fun compareTo(other: BaseNewsModel): Int {

        val newsModel = other as SmallNewsModel
        return if (newsModel.id == id && newsModel.link == link && newsModel.title == title
                && newsModel.sourceName == sourceName && newsModel.description == description
                && newsModel.dateAndTime == dateAndTime && newsModel.image == image
                && newsModel.logo == logo) {
            0
        } else {
            1
        }
    }
}
