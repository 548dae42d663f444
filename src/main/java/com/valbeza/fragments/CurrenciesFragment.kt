/*
 * Fetches a remote XML feed of currency entries and lists them on screen. onViewCreated styles the
 * title, shows the progress bar, gives the RecyclerView a vertical layout manager and then starts
 * getCurrencies. getCurrencies downloads and parses the feed on a background thread with Anko's
 * doAsync. Each <CURRENCY> element becomes one XmlCurrencyResponse appended to mCurrencies, and
 * after each append the UI thread gets a fresh CurrenciesAdapter and hides the progress bar. The
 * cancel image hands control to the host MainActivity's back handling, and the options menu is
 * emptied while this screen is shown.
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
import com.valbeza.adapters.CurrenciesAdapter
import com.valbeza.network.XmlCurrencyResponse
import java.net.URL
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.parsers.ParserConfigurationException
import org.jetbrains.anko.doAsync
import org.w3c.dom.Element
import org.w3c.dom.Node

class CurrenciesFragment : Fragment() {
    /**
     * Assigned only on the UI thread, after the first entry is parsed; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: CurrenciesAdapter

    companion object {
        /**
         * The arguments bundle is empty, and this class reads no arguments.
         */
        fun newInstance(): CurrenciesFragment {
            return CurrenciesFragment().apply {
                arguments = bundleOf()
            }
        }
    }

    /**
     * Written only from the doAsync block; the UI thread receives copies, so the adapter never
     * reads this list while the parser appends to it.
     */
    private var mCurrencies = ArrayList<XmlCurrencyResponse>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and the menu would not be cleared.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_currencies, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.title).typeface = Typeface.createFromAsset(requireContext().assets, "rubik_medium.ttf")
        requireView().findViewById<ProgressBar>(R.id.currenciesProgress).visibility = View.VISIBLE

        // Set before the fetch starts so that an adapter posted from the background can lay out
        // rows at once.
        requireView().findViewById<RecyclerView>(R.id.currency_recycler).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        // Returns immediately; the network and parsing work runs later in doAsync.
        getCurrencies()

        // The host activity must be a MainActivity, or this cast throws ClassCastException.
        requireView().findViewById<ImageView>(R.id.cancel).setOnClickListener {
            (activity as MainActivity).onBackPressed()
        }
    }

    private fun getCurrencies(){
        // Exceptions from the download or the parse are not caught inside this block, so a failure
        // stops all further entries.
        doAsync {
            val currencyUrl = "https://www.boi.org.il/currency.xml"
            val factory = DocumentBuilderFactory.newInstance()
            try {
                // With this feature on, the parser rejects any document that has a DOCTYPE
                // declaration, so the feed's DTDs and entities are never processed.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true)
            } catch (e: ParserConfigurationException) {
                // Not every parser supports this feature
            }
            val builder = factory.newDocumentBuilder()
            val doc = builder.parse(URL(currencyUrl).openStream())

            // Returns every <CURRENCY> element at any depth, in document order.
            val currencyList = doc.getElementsByTagName("CURRENCY")
            for(i in 0 until currencyList.length) {
                val node = currencyList.item(i)

                if (node.nodeType == Node.ELEMENT_NODE) {
                    // Cast the node element
                    val ele = node as Element
                    // Child nodes include the whitespace text between tags; the ELEMENT_NODE check
                    // below skips those.
                    val currencyElements = ele.childNodes
                    val tempEntry = XmlCurrencyResponse()

                    // loop through all the child elements of each <CURRENCY> tag
                    for (j in 0 until currencyElements.length) {
                        val ele2 = currencyElements.item(j)
                        if (ele2.nodeType == Node.ELEMENT_NODE) {
                            val curEle = ele2 as Element
                            Log.d("XMLParser", "Currency: ${curEle.tagName} = ${curEle.textContent}")
                            // Tags are matched exactly and case-sensitively. Unknown tags are only
                            // logged, and a missing tag leaves that field at its default. If a tag
                            // repeats, the last value wins. Values are kept as raw text, so a RATE
                            // of "3.5" stays the string "3.5".
                            if (curEle.tagName == "NAME") {
                                tempEntry.name = curEle.textContent
                            }
                            if (curEle.tagName == "UNIT") {
                                tempEntry.unit = curEle.textContent
                            }
                            if (curEle.tagName == "CURRENCYCODE") {
                                tempEntry.currencyCode = curEle.textContent
                            }
                            if (curEle.tagName == "COUNTRY") {
                                tempEntry.country = curEle.textContent
                            }
                            if (curEle.tagName == "RATE") {
                                tempEntry.rate = curEle.textContent
                            }
                            if (curEle.tagName == "CHANGE") {
                                tempEntry.change = curEle.textContent
                            }
                        }
                    }
                    // Added even when no child tag matched, in which case every field keeps its
                    // default.
                    mCurrencies.add(tempEntry)
                    // Views may only be touched on the main thread. The adapter is rebuilt with a
                    // copy of the whole list after each added entry, so later adds don't change
                    // what it shows. If the feed has no <CURRENCY> element, the progress bar is
                    // never hidden. Once the screen is closed, nothing is shown.
                    val shown = ArrayList(mCurrencies)
                    activity?.runOnUiThread {
                        // The view is null after onDestroyView, and requireView would throw there.
                        view ?: return@runOnUiThread
                        adapter = CurrenciesAdapter(shown, requireContext())
                        requireView().findViewById<RecyclerView>(R.id.currency_recycler).adapter = adapter
                        requireView().findViewById<ProgressBar>(R.id.currenciesProgress).visibility = View.GONE
                    }
                }
            }
            // Runs on the background thread once all entries are queued for the UI.
            Log.d("XMLParser", "parseCurrencyList size: ${mCurrencies.size}")
        }

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Removes every item added to the menu before this call.
        menu.clear()
    }
}
