/*
 * Shows COVID-19 counts on one screen, first from the data that Utils.getCurrentCoronaData returns
 * and then from a fresh network response. onViewCreated sets the Rubik font on each label, loads
 * the current data into newCovid19Response, draws it with insertData, then starts getCoronaData.
 * On success the response replaces the field, is saved as JSON in SharedData, and is drawn again
 * if the view still exists. Both paths share the one field, so insertData may run only after it is
 * set.
 */
package com.valbeza.fragments

import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.valbeza.R
import com.valbeza.SharedData
import com.valbeza.Utils
import com.valbeza.activities.MainActivity
import com.valbeza.network.NewCovid19Response
import com.valbeza.network.ReqManager
import com.valbeza.network.RequestListener

class CoronaDataFragment : Fragment() {

    /**
     * Set in onViewCreated before the first insertData call and replaced on each successful
     * request; reading it earlier throws because it is lateinit.
     */
    private lateinit var newCovid19Response: NewCovid19Response

    companion object {
        /**
         * Passes an empty arguments bundle, since the fragment reads no arguments.
         */
        fun newInstance() = CoronaDataFragment().apply {
            arguments = bundleOf()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets onCreateOptionsMenu run, where it clears whatever menu items the activity added.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_corona_data, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each call loads the same asset into a new Typeface, thirteen times in all.
        requireView().findViewById<TextView>(R.id.title).typeface =
            Typeface.createFromAsset(requireContext().assets, "rubik_medium.ttf")

        requireView().findViewById<TextView>(R.id.cases).typeface =
            Typeface.createFromAsset(requireContext().assets, "rubik_medium.ttf")

        requireView().findViewById<TextView>(R.id.cases_title).typeface =
            Typeface.createFromAsset(requireContext().assets, "rubik_medium.ttf")

        requireView().findViewById<TextView>(R.id.recovered).typeface =
            Typeface.createFromAsset(requireContext().assets, "rubik_medium.ttf")

        requireView().findViewById<TextView>(R.id.recovered_title).typeface =
            Typeface.createFromAsset(requireContext().assets, "rubik_medium.ttf")

        requireView().findViewById<TextView>(R.id.deaths).typeface =
            Typeface.createFromAsset(requireContext().assets, "rubik_medium.ttf")

        requireView().findViewById<TextView>(R.id.deaths_title).typeface =
            Typeface.createFromAsset(requireContext().assets, "rubik_medium.ttf")

        requireView().findViewById<TextView>(R.id.currently_cases).typeface =
            Typeface.createFromAsset(requireContext().assets, "rubik_medium.ttf")

        requireView().findViewById<TextView>(R.id.currently_cases_title).typeface =
            Typeface.createFromAsset(requireContext().assets, "rubik_medium.ttf")

        requireView().findViewById<TextView>(R.id.mid_state).typeface =
            Typeface.createFromAsset(requireContext().assets, "rubik_medium.ttf")

        requireView().findViewById<TextView>(R.id.mid_state_title).typeface =
            Typeface.createFromAsset(requireContext().assets, "rubik_medium.ttf")

        requireView().findViewById<TextView>(R.id.critical_state).typeface =
            Typeface.createFromAsset(requireContext().assets, "rubik_medium.ttf")

        requireView().findViewById<TextView>(R.id.critical_state_title).typeface =
            Typeface.createFromAsset(requireContext().assets, "rubik_medium.ttf")

        // Fills the screen from current data at once, so the labels show values before the network
        // reply arrives.
        newCovid19Response = Utils.getCurrentCoronaData()

        insertData()

        // Runs after insertData, so a reply can only overwrite what the screen already shows.
        getCoronaData()

        // The close icon goes through the host's back handling, which casts the host to
        // MainActivity.
        requireView().findViewById<ImageView>(R.id.cancel).setOnClickListener {
            (activity as MainActivity).onBackPressed()
        }
    }

    private fun insertData(){
        // A null report or a null count shows the text "null", because toString on a nullable
        // value gives that string.
        requireView().findViewById<TextView>(R.id.cases).text = newCovid19Response.report?.cases.toString()
        requireView().findViewById<TextView>(R.id.recovered).text = newCovid19Response.report?.recovered.toString()
        requireView().findViewById<TextView>(R.id.deaths).text = newCovid19Response.report?.deaths.toString()
        // Only the first entry of active_cases is read, so the list must hold at least one entry
        // whenever it is present.
        requireView().findViewById<TextView>(R.id.currently_cases).text = newCovid19Response.report?.active_cases?.get(0)?.currently_infected_patients.toString()
        val midState = newCovid19Response.report?.active_cases?.get(0)?.inMidCondition?.let { newCovid19Response.report?.active_cases?.get(0)?.currently_infected_patients?.minus(it) }
        requireView().findViewById<TextView>(R.id.mid_state).text = newCovid19Response.report?.active_cases?.get(0)?.inMidCondition.toString()
        requireView().findViewById<TextView>(R.id.critical_state).text = newCovid19Response.report?.active_cases?.get(0)?.criticalStates.toString()
    }

    private fun getCoronaData() {
        // The call does nothing if getInstance returns null, and the screen keeps the data it
        // first drew.
        ReqManager.getInstance()?.coronaDataCall(object : RequestListener<NewCovid19Response> {
            override fun success(response: NewCovid19Response) {
                Log.d("coronaDataCall", "success: $response")
                newCovid19Response = response
                // Stores the reply under the "current_corona_data" key as Gson JSON.
                SharedData.getInstance().setPrefString("current_corona_data", Gson().toJson(response))
                // Redraws from the new response, unless the screen was closed before it came.
                if (view != null) insertData()
            }

            override fun error(error: String) {
                // A failed request is only logged, and the screen keeps the data already shown.
                Log.d("coronaDataCall", "error: $error")
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clears the menu after the base call, so this screen shows no options items.
        menu.clear()
    }

}
