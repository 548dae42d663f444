/*
 * Shows the splash layout with a custom title font, then hands over to MainActivity after a fixed
 * delay. The timer starts in onCreate, before any view exists. onViewCreated only applies the font
 * loaded from assets. When the delay ends, the host activity launches MainActivity and finishes
 * itself, so Back from MainActivity does not return to the splash.
 */
package com.valbeza.fragments

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.valbeza.R
import com.valbeza.activities.MainActivity

class SplashFragment : Fragment() {

    companion object {
        fun newInstance(): SplashFragment {
            val args = bundleOf()

            val fragment = SplashFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Handler() binds to the calling thread's looper, which is the main thread here, so the
        // delayed block runs on the UI thread.
        super.onCreate(savedInstanceState)

        // Switches to MainActivity 700 ms after creation. Nothing happens if the fragment is
        // detached by then.
        Handler().postDelayed({
            val intent = Intent(activity ?: return@postDelayed, MainActivity::class.java)
            activity?.startActivity(intent)
            activity?.finish()
        }, 700L)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The font is loaded from assets on every view creation, and createFromAsset throws if
        // trashim_bold.ttf is not among the assets.
        requireView().findViewById<AppCompatTextView>(R.id.first_title).setTypeface(
            Typeface.createFromAsset(
                requireActivity().assets,
                "trashim_bold.ttf"
            )
        )
    }
}
