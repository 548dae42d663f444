/*
 * News item variant that can be built directly or from a stored NewsEntity. Its compareTo works as
 * a content equality check, not as an ordering.
 */
package com.valbeza.models

import com.valbeza.roomDatabase.NewsEntity

    class BigNewsModel (override var id : String = "", override var sourceName : String?, override var title: String?, override var link: String, override var description: String?, override var dateAndTime: Long?, override var image: String?, override var logo: String?, override var isRead : Boolean): BaseNewsModel(id, sourceName, title, link, description, dateAndTime, image, logo, isRead) {

    /**
     * Nullable entity fields become the text "null" through toString. The !! throws
     * NullPointerException when the entity has no dateAndTime.
     */
    constructor(newsEntity: NewsEntity) : this(
        id = newsEntity.id.toString(),
        sourceName = newsEntity.sourceName.toString(),
        title = newsEntity.title.toString(),
        link = newsEntity.link.toString(),
        description = newsEntity.description.toString(),
        dateAndTime = newsEntity.dateAndTime!!,
        image = newsEntity.image.toString(),
        logo = newsEntity.logo.toString(),
        isRead = newsEntity.isRead
    )
    override fun toString(): String {
        return "BigNewsModel(id=$id,ressource=$sourceName,title=$title, link=$link, description=$description, dateAndTime=$dateAndTime, image=$image, logo=$logo, isRead=$isRead)"
    }

    /**
     * Returns 0 only when all fields except isRead match, otherwise 1. It never returns a negative
     * value, so it cannot sort. For example, two items that differ only in isRead give 0. The cast
     * throws ClassCastException when other is a different BaseNewsModel subclass, such as
     * NewsModel.
     */
    override fun compareTo(other: BaseNewsModel): Int {
        val newsModel = other as BigNewsModel
        return if (newsModel.id == this.id && newsModel.link == this.link && newsModel.title == this.title && newsModel.sourceName == this.sourceName && newsModel.description == this.description && newsModel.dateAndTime == this.dateAndTime && newsModel.image == this.image && newsModel.logo == this.logo) 0 else 1
    }
}
