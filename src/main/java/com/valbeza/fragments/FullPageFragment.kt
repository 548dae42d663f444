/*
 * Shows one news item in full. The item arrives as a JSON string in the arguments and is rebuilt
 * into a BaseNewsModel with Gson in onCreate. onViewCreated loads a banner ad, fills in the text
 * fields and fonts, loads the image with Glide and a per-source placeholder, and sets the source
 * icon. Three click handlers act on the item: continue-reading opens WebFragment with the link,
 * the image opens ImageFragment when Utils.isRealImage accepts it, and share sends the link
 * through a system chooser. The options menu is closed and emptied.
 */
package com.valbeza.fragments

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valbeza.R
import com.valbeza.Utils
import com.valbeza.models.BaseNewsModel

class FullPageFragment : Fragment() {
    /**
     * Set in onCreate, which runs before onViewCreated reads it.
     */
    private lateinit var mNewsModel: BaseNewsModel
    companion object {
        private const val NEWS_MODEL = "newsModel"

        fun newInstance(newsModelString: String): FullPageFragment {
            return FullPageFragment().apply {
                // The caller passes the model already serialized as JSON.
                arguments = bundleOf(NEWS_MODEL to newsModelString)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // The TypeToken gives Gson the target type. A missing argument becomes the text "null"
        // through toString(), so the fragment must be built with newInstance.
        mNewsModel = Gson().fromJson(arguments?.getString(NEWS_MODEL).toString(), object : TypeToken<BaseNewsModel>() {}.type)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_full_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<AdView>(R.id.adView).loadAd(AdRequest.Builder().build())
        requireView().findViewById<AppCompatTextView>(R.id.results_res).text = mNewsModel.sourceName
        // dateAndTime is shown through Utils.getFriendlyDayString rather than as raw text.
        requireView().findViewById<AppCompatTextView>(R.id.results_page_time).text = Utils.getFriendlyDayString(mNewsModel.dateAndTime)
        requireView().findViewById<AppCompatTextView>(R.id.results_title).text = mNewsModel.title
        // The description holds HTML, which Utils.getHtmlText turns into displayable text.
        requireView().findViewById<AppCompatTextView>(R.id.results_desc).text = Utils.getHtmlText(mNewsModel.description)


        requireView().findViewById<AppCompatTextView>(R.id.results_title).typeface = Typeface.createFromAsset(requireContext().assets, "rubik_medium.ttf")
        requireView().findViewById<AppCompatTextView>(R.id.results_desc).typeface = Typeface.createFromAsset(requireContext().assets, "opensans_regular.ttf")


        // Glide.with(this) ties the load to this fragment's lifecycle. The source logo is shown
        // until the image arrives, and sourceName must be non-null or the !! throws.
        Glide.with(this)
            .load(mNewsModel.image)
            .placeholder(Utils.getLogo(mNewsModel.sourceName!!))
            .into(requireView().findViewById<AppCompatImageView>(R.id.results_image))

        requireView().findViewById<AppCompatImageView>(R.id.results_logo).setImageResource(Utils.getIcon(mNewsModel.sourceName!!))


        requireView().findViewById<AppCompatTextView>(R.id.results_continue_read).setOnClickListener {
            // add rather than replace keeps this page under the new one, and addToBackStack lets
            // Back remove it and return here. The context must be an AppCompatActivity for the
            // cast.
            val webFragment = WebFragment.newInstance(mNewsModel.link)
            (context as AppCompatActivity).supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.animator.slide_up,R.animator.slide_down)
                .add(R.id.container, webFragment, "webFrag")
                .addToBackStack("webFrag")
                .show(webFragment)
                .commit()
        }

        requireView().findViewById<AppCompatImageView>(R.id.results_image).setOnClickListener {
            val image = mNewsModel.image
            // If the image is not accepted by Utils.isRealImage, the tap does nothing.
            if(Utils.isRealImage(image)){
                val imageFragment = ImageFragment.newInstance(image!!, mNewsModel.sourceName!!)
                (context as AppCompatActivity).supportFragmentManager.beginTransaction()
                    .setCustomAnimations(R.animator.slide_up,R.animator.slide_down)
                    .add(R.id.container, imageFragment, "imageFrag")
                    .addToBackStack("imageFrag")
                    .show(imageFragment)
                    .commit()
            }
        }

        requireView().findViewById<AppCompatImageView>(R.id.results_share).setOnClickListener {
            shareNews(mNewsModel.link)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Any open menu is closed before clear removes every item.
        menu.close()
        menu.clear()
    }

    private fun shareNews(link: String?){
        // ACTION_SEND with text/plain carries only the link as EXTRA_TEXT. createChooser wraps it
        // so the user picks the target app each time, under the given chooser title.
        val sharingIntent = Intent()
        sharingIntent.action = Intent.ACTION_SEND
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_TEXT, link)

        ContextCompat.startActivity(context!!, Intent.createChooser(sharingIntent, "שתף"), null)
    }
}
