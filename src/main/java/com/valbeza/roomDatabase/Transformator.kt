/*
 * Converts between news models and Room rows. newsToEntity copies fields across, while
 * newsFromEntity picks the display model: SmallNewsModel without a usable image, otherwise
 * BigNewsModel or NewsModel depending on Utils checks and description length. newsesFromEntities
 * converts a whole list and sorts it newest first.
 */
package com.valbeza.roomDatabase

import com.valbeza.Utils
import com.valbeza.models.BaseNewsModel
import com.valbeza.models.BigNewsModel
import com.valbeza.models.NewsModel
import com.valbeza.models.SmallNewsModel

class Transformator {
    companion object {

        fun newsToEntity(newsModel: BaseNewsModel): NewsEntity {
            return NewsEntity(
                newsModel.id,
                newsModel.sourceName, newsModel.title,
                newsModel.link, newsModel.description, newsModel.dateAndTime,
                newsModel.image, newsModel.logo, newsModel.isRead
            )
        }

        fun newsFromEntity(newsEntity: NewsEntity): BaseNewsModel {

            val hourString = Utils.getHourString(newsEntity.dateAndTime)
            // Keeps the last two characters of the hour string; Math.max lets a one-character
            // string pass whole instead of failing in substring.
            val lastNum = hourString.substring(Math.max(hourString.length - 2, 0))

            // Items with an empty image, or one that Utils.isRealImage rejects, always get the
            // small layout.
            return if (newsEntity.image.isNullOrEmpty()|| !Utils.isRealImage(newsEntity.image)) {
                SmallNewsModel(
                    newsEntity.id,
                    newsEntity.sourceName, newsEntity.title,
                    newsEntity.link, newsEntity.description, newsEntity.dateAndTime,
                    newsEntity.image, newsEntity.logo, newsEntity.isRead
                )
            } else {
                // A big item also needs a description of at least 200 characters; initRandomPos
                // runs only when a big item is chosen.
                if (Utils.checkRandomPos(lastNum) && !newsEntity.description.isNullOrEmpty() && newsEntity.description!!.length >= 200) {
                    Utils.initRandomPos()
                    BigNewsModel(
                        newsEntity.id,
                        newsEntity.sourceName, newsEntity.title,
                        newsEntity.link, newsEntity.description, newsEntity.dateAndTime,
                        newsEntity.image, newsEntity.logo, newsEntity.isRead
                    )
                } else {
                    NewsModel(
                        newsEntity.id,
                        newsEntity.sourceName, newsEntity.title,
                        newsEntity.link, newsEntity.description, newsEntity.dateAndTime,
                        newsEntity.image, newsEntity.logo, newsEntity.isRead
                    )
                }
            }
        }

        /**
         * A null list gives an empty result; the converted list is sorted before it is returned.
         */
        fun newsesFromEntities(entities: MutableList<NewsEntity>?): ArrayList<BaseNewsModel> {
            val result = ArrayList<BaseNewsModel>()
            if (entities != null) {
                for (entity in entities) {
                    result.add(newsFromEntity(entity))
                }
            }
            sortNewses(result)
            return result
        }

        private fun sortNewses(newsArrayList: ArrayList<BaseNewsModel>) {
            // Later timestamps come first: x=200 and y=100 returns -1, putting 200 ahead; a null
            // dateAndTime throws.
            newsArrayList.sortWith { x, y ->
                when {
                    y.dateAndTime!! < x.dateAndTime!! -> -1
                    y.dateAndTime!! == x.dateAndTime!! -> 0
                    else -> 1
                }
            }

        }
    }
}
