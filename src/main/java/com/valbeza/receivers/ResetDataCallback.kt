/*
 * Callback interface whose onDatDeleted is passed into GetDataManager.deleteNewsData.
 */
package com.valbeza.receivers

interface ResetDataCallback {
    fun onDatDeleted()
}
