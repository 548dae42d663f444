/*
 * Gson maps a single-country COVID-19 report into these nested classes. Report holds the country,
 * flag and overall totals, while its active_cases and closed_cases lists split the figures into
 * ongoing and finished cases. Missing keys keep their initial values, so counts read as 0, text as
 * empty, and the report or either list as null, which callers must check before reading.
 */
package com.valbeza.network

import com.google.gson.annotations.SerializedName

class NewCovid19Response {
    @SerializedName("report")
    var report: Report? = null

    class Report {

        @SerializedName("country")
        var country = ""

        @SerializedName("flag")
        var flag = ""

        @SerializedName("cases")
        var cases = 0

        @SerializedName("deaths")
        var deaths = 0

        @SerializedName("recovered")
        var recovered = 0

        @SerializedName("active_cases")
        var active_cases: ArrayList<ActiveCases>? = null

        @SerializedName("closed_cases")
        var closed_cases: ArrayList<ClosedCases>? = null

        class ClosedCases {
            @SerializedName("cases_which_had_an_outcome")
            var cases_which_had_an_outcome = 0

            @SerializedName("recovered")
            var recovered = 0

            @SerializedName("deaths")
            var deaths = 0
        }

        class ActiveCases {
            @SerializedName("criticalStates")
            var criticalStates = 0

            @SerializedName("currently_infected_patients")
            var currently_infected_patients = 0

            @SerializedName("inMidCondition")
            var inMidCondition = 0
        }
    }
}
