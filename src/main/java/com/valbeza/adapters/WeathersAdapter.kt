package com.valbeza.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.valbeza.R
import com.valbeza.Utils
import com.valbeza.network.WeatherResponse
import java.util.ArrayList

/**
 * items is used as given, so whoever changes the list must notify this adapter.
 */
class WeathersAdapter(private val items: ArrayList<WeatherResponse>, private val context: Context): RecyclerView.Adapter<WeatherViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WeatherViewHolder = WeatherViewHolder(
            LayoutInflater.from(context).inflate(R.layout.weather_list_item, parent, false))

    override fun onBindViewHolder(holder: WeatherViewHolder, position: Int) {
        // Glide cancels any load still pending for this recycled ImageView before it starts the
        // new one.
        Glide.with(context).load(items[position].icon).into(holder.icon)
        // The city name goes through Utils.translateCitName. All other fields are shown exactly as
        // they arrive in the response.
        holder.cityName.text = Utils.translateCitName(items[position].currentCity)
        holder.currentWeather.text = items[position].currentTemp
        holder.description.text = items[position].description
        holder.max.text = items[position].maxTemp
        holder.min.text = items[position].minTemp
        holder.feel.text = items[position].feelLike
        holder.humidity.text = items[position].humidity
    }

    override fun getItemCount(): Int = items.size

}
