package com.valbeza.adapters

import com.valbeza.models.BaseNewsModel

/**
 * What the news rows report to the list: taps, long presses, image taps, and the items loaded.
 */
interface LoadDataListener {
    fun onItemClick(newsModel: BaseNewsModel, position: Int)
    fun onBigItemClick(newsModel: BaseNewsModel, position: Int)
    fun onItemLongClick(newsModel: BaseNewsModel, position: Int)
    fun onImageClick(newsModel: BaseNewsModel, position: Int)
    fun onLoadData(items: ArrayList<BaseNewsModel>)
}
