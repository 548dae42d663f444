/*
 * Gson maps a JSON reply into CoronaResponse, whose results list holds one Result per region with
 * its counts and update time. Fields keep their initial values when a key is missing, so absent
 * counts read as 0, an absent comment as empty and an absent list as null.
 */
package com.valbeza.network

import com.google.gson.annotations.SerializedName

class CoronaResponse {
    @SerializedName("success")
    var success = true

    @SerializedName("results")
    var results: ArrayList<Result>? = null

    class Result {
        @SerializedName("cities")
        var cities: String? = null

        @SerializedName("currentConfirmedCount")
        var currentConfirmedCount = 0

        @SerializedName("confirmedCount")
        var confirmedCount = 0

        @SerializedName("suspectedCount")
        var suspectedCount = 0

        @SerializedName("curedCount")
        var curedCount = 0

        @SerializedName("deadCount")
        var deadCount = 0

        @SerializedName("comment")
        var comment = ""

        @SerializedName("provinceEnglishName")
        var provinceEnglishName: String? = null

        @SerializedName("updateTime")
        var updateTime: Long = 0
    }
}
