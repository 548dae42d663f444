package com.valbeza.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.valbeza.R
import com.valbeza.Utils
import com.valbeza.network.XmlCurrencyResponse
import java.util.ArrayList

/**
 * One row per currency: its flag and Hebrew title by currency code, its rate and its change.
 */
class CurrenciesAdapter(private val items: ArrayList<XmlCurrencyResponse>, private val context: Context) : RecyclerView.Adapter<CurrencyViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CurrencyViewHolder = CurrencyViewHolder(
            LayoutInflater.from(context).inflate(R.layout.currency_list_item, parent, false))

    override fun onBindViewHolder(holder: CurrencyViewHolder, position: Int) {
        holder.flag.setImageResource(Utils.getFlagByCountryCode(items[position].currencyCode))
        holder.title.text = Utils.getTitleByCountryCode(items[position].currencyCode)
        holder.rate.text = items[position].rate
        holder.change.text = items[position].change
    }

    override fun getItemCount(): Int = items.size

}
