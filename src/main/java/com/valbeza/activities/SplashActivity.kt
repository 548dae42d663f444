package com.valbeza.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.valbeza.fragments.SplashFragment

/**
 * Launcher: shows SplashFragment, which opens MainActivity and finishes this activity.
 */
class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().add(android.R.id.content, SplashFragment.newInstance()).commit()
    }
}
