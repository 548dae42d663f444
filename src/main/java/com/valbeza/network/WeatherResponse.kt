/*
 * Gson fills WeatherResponse from a current-weather JSON reply, with one nested class per JSON
 * object, and the computed properties at the end turn those raw fields into display text.
 * Temperatures are rounded half-up to one decimal and get a degree sign. Text built from missing
 * parts shows "null" instead of failing. Properties that read weather use only its first entry, so
 * an empty list throws IndexOutOfBoundsException.
 */
package com.valbeza.network

import com.google.gson.annotations.SerializedName

import java.math.RoundingMode

class WeatherResponse {
    @SerializedName("coord")
    var coord: Coord? = null

    @SerializedName("weather")
    var weather: ArrayList<Weather>? = null

    @SerializedName("base")
    var base = ""

    @SerializedName("main")
    var main: Main? = null

    @SerializedName("wind")
    var wind: Wind? = null

    @SerializedName("clouds")
    var clouds: Clouds? = null

    @SerializedName("dt")
    var dt: Long = 0

    @SerializedName("sys")
    var sys: Sys? = null

    @SerializedName("timezone")
    var timezone = 0

    @SerializedName("name")
    var name = ""

    @SerializedName("cod")
    var cod = 0

    class Coord {
        @SerializedName("lon")
        var lon = 0.0

        @SerializedName("lat")
        var lat = 0.0
    }

    class Weather {
        @SerializedName("id")
        var id: Long = 0

        @SerializedName("main")
        var main = ""

        @SerializedName("description")
        var description = ""

        @SerializedName("icon")
        var icon = ""
    }

    class Main {
        @SerializedName("temp")
        var temp = 0.0

        @SerializedName("feels_like")
        var feels_like = 0.0

        @SerializedName("temp_min")
        var temp_min = 0.0

        @SerializedName("temp_max")
        var temp_max = 0.0

        @SerializedName("pressure")
        var pressure = 0

        @SerializedName("humidity")
        var humidity = 0
    }

    class Wind {
        @SerializedName("speed")
        var speed = 0.0

        @SerializedName("deg")
        var deg = 0.0
    }

    class Clouds {
        @SerializedName("all")
        var all = 0
    }

    class Sys {
        @SerializedName("type")
        var type = 0

        @SerializedName("id")
        var id: Long = 0

        @SerializedName("message")
        var message = 0.0

        @SerializedName("country")
        var country = ""

        @SerializedName("sunrise")
        var sunrise: Long = 0

        @SerializedName("sunset")
        var sunset: Long = 0
    }

    /**
     * Builds the icon image address from the first weather entry's icon code; a null weather list
     * puts "null" into the address.
     */
    val icon: String
        get() = "http://openweathermap.org/img/wn/" + weather?.get(0)?.icon + "@2x.png"

    /**
     * Rounds the temperature to the nearest tenth: 21.43 gives "21.4°" and -3.25 gives "-3.3°".
     * A null main gives "null°".
     */
    val currentTemp: String
        get() {
            val res = main?.temp?.toBigDecimal()?.setScale(1, RoundingMode.HALF_UP)?.toDouble()
            return res.toString() + "\u00B0"
        }

    /**
     * Rounded like currentTemp; a temp_max of 25.0 gives "25.0°" because the Double text keeps one
     * decimal.
     */
    val maxTemp: String
        get() {
            val res = main?.temp_max?.toBigDecimal()?.setScale(1, RoundingMode.HALF_UP)?.toDouble()
            return res.toString() + "\u00B0"
        }

    /**
     * Half-up rounding can carry over: 9.95 becomes 10.0 and reads "10.0°".
     */
    val minTemp: String
        get() {
            val res = main?.temp_min?.toBigDecimal()?.setScale(1, RoundingMode.HALF_UP)?.toDouble()
            return res.toString() + "\u00B0"
        }

    val currentCity: String
        get() = name

    /**
     * A null weather list yields the text "null" because toString is called on a nullable value.
     */
    val description: String
        get() = weather?.get(0)?.description.toString()

    /**
     * Same rounding to the nearest tenth as the temperatures: 18.01 gives "18.0°".
     */
    val feelLike: String
        get() {
            val res = main?.feels_like?.toBigDecimal()?.setScale(1, RoundingMode.HALF_UP)?.toDouble()
            return res.toString() + "\u00B0"
        }

    /**
     * A null main gives "null%"; a humidity of 65 gives "65%".
     */
    val humidity: String
        get() = main?.humidity.toString() + "%"
}
