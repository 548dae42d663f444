/*
 * Shows one news item in full: the item arrives as JSON in the launching intent and Gson parses it
 * into BaseNewsModel, whose fields then fill the source, time, title, description, image and logo
 * views. Tapping the continue text opens the item's link in a WebFragment, and tapping the image
 * opens an ImageFragment; each is added over R.id.container with a back-stack entry, so pressing
 * back removes it.
 */
package com.valbeza.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valbeza.R
import com.valbeza.Utils
import com.valbeza.fragments.ImageFragment
import com.valbeza.fragments.WebFragment
import com.valbeza.models.BaseNewsModel

class ResultActivity : AppCompatActivity() {
    private lateinit var mNewsModel: BaseNewsModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)

        // mNewsModel is assigned only in this branch, so the view setup below needs the boolean
        // "notification" extra set to true and a "newsModel" extra holding a JSON string.
        if (intent.getBooleanExtra("notification", false)) {
            val gson = Gson()
            val bundle = intent?.extras
            val typeToken = object : TypeToken<BaseNewsModel>() {}.type
            mNewsModel = gson.fromJson(bundle!!.getString("newsModel"), typeToken)
        }
        findViewById<AppCompatTextView>(R.id.results_res).text =mNewsModel.sourceName

        findViewById<AppCompatTextView>(R.id.results_page_time).text =
            Utils.getFriendlyDayString(
                mNewsModel.dateAndTime
            )

        findViewById<AppCompatTextView>(R.id.results_title).text =
            mNewsModel.title

        findViewById<AppCompatTextView>(R.id.results_desc).text =
            Utils.getHtmlText(mNewsModel.description)


        // Glide shows the source's logo resource while the article image loads; sourceName!!
        // throws if the parsed JSON has no source name.
        Glide.with(this)
            .load(mNewsModel.image)
            .placeholder(
                Utils.getLogo(mNewsModel.sourceName!!)
            )
            .into(findViewById<AppCompatImageView>(R.id.results_image))

        findViewById<AppCompatImageView>(R.id.results_logo).setImageResource(
            Utils.getIcon(
                mNewsModel.sourceName!!
            )
        )

        findViewById<AppCompatTextView>(R.id.results_continue_read).setOnClickListener {
            val fragment = WebFragment.newInstance(mNewsModel.link)

            val mFragmentTransaction =
                supportFragmentManager.beginTransaction().setCustomAnimations(
                    R.animator.slide_up,
                    R.animator.slide_down
                )
            // The same string serves as both the fragment tag and the back-stack name, so either
            // can be used later to find or pop this fragment.
            mFragmentTransaction.add(R.id.container, fragment, "webFrag")
                .addToBackStack("webFrag")
                .show(fragment)
                .commit()
        }
        findViewById<AppCompatImageView>(R.id.results_image).setOnClickListener {
            // A tap opens the viewer only when Utils.isRealImage accepts the image value;
            // otherwise the tap does nothing.
            if (Utils.isRealImage(mNewsModel.image)) {
                val fragment = ImageFragment.newInstance(
                    mNewsModel.image!!,
                    mNewsModel.sourceName!!
                )

                val mFragmentTransaction =
                    supportFragmentManager.beginTransaction().setCustomAnimations(
                        R.animator.slide_up,
                        R.animator.slide_down
                    )
                mFragmentTransaction.add(R.id.container, fragment, "imageFrag")
                    .addToBackStack("imageFrag")
                    .show(fragment)
                    .commit()
            }

        }
    }
}
