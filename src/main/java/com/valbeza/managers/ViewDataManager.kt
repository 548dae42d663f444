/*
 * Contract for whatever holds the displayed news list, letting callers replace, grow, update,
 * filter or prune it by source.
 */
package com.valbeza.managers

import com.valbeza.models.BaseNewsModel
import java.util.ArrayList

interface ViewDataManager {
    fun clearAll()
    fun addNews(result: ArrayList<BaseNewsModel>)
    fun addNew(new: BaseNewsModel)
    fun updateItem(new: BaseNewsModel)
    fun filterNews(result: ArrayList<BaseNewsModel>)
    fun removeItems(source: String)
}
