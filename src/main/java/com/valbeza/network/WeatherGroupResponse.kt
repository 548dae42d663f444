/*
 * Gson target for a multi-city reply: WeatherResponse entries plus their count.
 */
package com.valbeza.network

import com.google.gson.annotations.SerializedName

class WeatherGroupResponse {
    @SerializedName("list")
    var list: ArrayList<WeatherResponse>? = null

    @SerializedName("cnt")
    var cnt = 0
}
