/*
 * Shows weather for a fixed group of location ids in a vertical list, with a progress bar until a
 * result arrives. onViewCreated sets the title font and list layout, then calls
 * getWeatherGroupData. That method sends the request only when MainActivity reports location
 * permission and has a location; otherwise it asks MainActivity for the last location. A
 * successful result fills mWeathers and a new WeathersAdapter, while an error only hides the
 * progress bar. The cancel image goes back through the activity's back handling.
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
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valbeza.R
import com.valbeza.activities.MainActivity
import com.valbeza.adapters.WeathersAdapter
import com.valbeza.network.ReqManager
import com.valbeza.network.RequestListener
import com.valbeza.network.WeatherGroupResponse
import com.valbeza.network.WeatherResponse

class WeatherFragment : Fragment() {

    /**
     * Only ever appended to. Each successful response adds its list to whatever is already here.
     */
    private var mWeathers = ArrayList<WeatherResponse>()
    /**
     * Assigned only after a successful response that carries a list; until then the RecyclerView
     * has no adapter.
     */
    private lateinit var adapter: WeathersAdapter

    companion object {
        fun newInstance(): WeatherFragment {
            val args = bundleOf()

            val fragment = WeatherFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_weather, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.title).typeface =
            Typeface.createFromAsset(requireContext().assets, "rubik_medium.ttf")
        // A successful response that carries a list, or an error, hides the progress bar.
        requireView().findViewById<ProgressBar>(R.id.weathersProgress).visibility = View.VISIBLE

        requireView().findViewById<RecyclerView>(R.id.weather_recycler).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // All ids travel as one comma-separated string in a single group request rather than in
        // one call per id.
        getWeatherGroupData("281184,293396,294801,295530,295277")

        requireView().findViewById<ImageView>(R.id.cancel).setOnClickListener(object :
            View.OnClickListener {
            // Delegates to the activity's back handling, so closing here behaves like the system
            // Back key.
            override fun onClick(v: View?) {
                (activity as MainActivity).onBackPressed()
            }

        })

    }

    /**
     * setHasOptionsMenu(true) in onCreate is what makes this callback run, and clearing the menu
     * leaves the weather screen with no options.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        menu.clear()
    }


    private fun getWeatherGroupData(ids: String) {
        // The location only gates the request. It is not passed to weatherGroupCall, which
        // receives just the ids and the listener.
        if ((activity as MainActivity).hasLocationPermission()) {
            (activity as MainActivity).locationDetectionResult.location?.let {
                // When getInstance returns null no request is sent, yet the return below still
                // skips getLastLocation.
                if (ReqManager.getInstance() != null) {
                    ReqManager.getInstance()?.weatherGroupCall(
                        ids, object : RequestListener<WeatherGroupResponse?> {
                            override fun success(response: WeatherGroupResponse?) {
                                Log.d("getWeatherGroupData", "success: $response")
                                // Nothing is shown once the screen is closed.
                                view ?: return
                                // The requireView and requireContext calls below depend on the
                                // view check above, since the callback can arrive after the view
                                // is destroyed.
                                if (response != null && response.list != null) {
                                    mWeathers.addAll(response.list!!)
                                    // A new adapter over the whole accumulated list replaces any
                                    // previous adapter instead of notifying the old one.
                                    adapter = WeathersAdapter(mWeathers, requireContext())
                                    requireView().findViewById<RecyclerView>(R.id.weather_recycler).adapter =
                                        adapter
                                    requireView().findViewById<ProgressBar>(R.id.weathersProgress).visibility =
                                        View.GONE
                                }
                            }

                            override fun error(error: String?) {
                                Log.d("getWeatherGroupData", "error: $error")
                                // The view? chain makes an error that arrives after the view is
                                // gone do nothing.
                                view?.findViewById<ProgressBar>(R.id.weathersProgress)?.visibility = View.GONE
                            }

                        })
                }
                // This returns from getWeatherGroupData itself, not just from let, so the fallback
                // below is reached only when permission or location is missing.
                return
            }
        }
        // No permission or location yet: request the last location; the list loads on a later
        // opening
        (activity as MainActivity).getLastLocation()
    }
}
