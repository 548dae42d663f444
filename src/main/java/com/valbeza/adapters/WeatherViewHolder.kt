package com.valbeza.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valbeza.R

/**
 * Holds the views of one city's weather row. max and min are bound to the h_of_day and l_of_day
 * views.
 */
class WeatherViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val icon: ImageView = view.findViewById(R.id.icon_weather)
    val cityName: TextView = view.findViewById(R.id.city_name)
    val currentWeather: TextView = view.findViewById(R.id.current_weather)
    val description: TextView = view.findViewById(R.id.description)
    val max: TextView = view.findViewById(R.id.h_of_day)
    val min: TextView = view.findViewById(R.id.l_of_day)
    val feel: TextView = view.findViewById(R.id.feel_like)
    val humidity: TextView = view.findViewById(R.id.humidity)
}
