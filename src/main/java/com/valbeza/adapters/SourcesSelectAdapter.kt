package com.valbeza.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valbeza.R
import com.valbeza.SharedData
import com.valbeza.Utils
import com.valbeza.models.SourceModel
import androidx.recyclerview.widget.RecyclerView
import java.util.ArrayList

/**
 * Checkbox changes write straight into items, so the list passed in reflects the user's selection.
 */
class SourcesSelectAdapter(val items: ArrayList<SourceModel>, private val context: Context) : RecyclerView.Adapter<SourceViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SourceViewHolder {
        return SourceViewHolder(LayoutInflater.from(context).inflate(R.layout.source_select_item_view, parent, false))
    }

    override fun onBindViewHolder(holder: SourceViewHolder, position: Int) {
        holder.icon.setImageResource(Utils.getLogo(items[position].name))
        // Detach the recycled holder's listener so it doesn't write to its previous item
        holder.checkbox.setOnCheckedChangeListener(null)
        holder.checkbox.isChecked = items[position].isChecked
        // The listener uses the position captured at bind time and only updates the item in
        // memory.
        holder.checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
            items[position].isChecked = isChecked
        }
    }

    private fun saveSourcesModelList() {
        // The TypeToken keeps the generic element type for Gson; the list is stored under
        // "source_model_list".
        SharedData.getInstance().setPrefString("source_model_list", Gson().toJson(items, object : TypeToken<ArrayList<SourceModel>>() {}.type))
    }

    override fun getItemCount(): Int = items.size

}
