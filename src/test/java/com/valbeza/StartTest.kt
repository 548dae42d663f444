/*
 * Robolectric test of start-up. It checks that the launcher intent resolves to SplashActivity,
 * then moves the clock 700 ms so the splash's delayed start of MainActivity runs, and builds
 * MainActivity from the intent that was started. A second splash, destroyed before the clock
 * moves, must start nothing.
 */
package com.valbeza

import android.content.Intent
import android.graphics.Typeface
import androidx.appcompat.widget.AppCompatTextView
import com.valbeza.activities.MainActivity
import com.valbeza.activities.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Job 1: the launcher shows the splash, and 700 ms later MainActivity opens and the splash finishes. */
class StartTest : AppTest() {
    @Test
    fun launcherShowsSplashThenMainActivity() {
        // Resolved from the app's manifest, so this checks the launcher entry itself.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        val title = splash.findViewById<AppCompatTextView>(R.id.first_title)
        assertTrue(title.isShown)
        // The title is drawn in a typeface of its own, not the default one.
        assertTrue(title.typeface != Typeface.DEFAULT)

        ShadowLooper.idleMainLooper(700, java.util.concurrent.TimeUnit.MILLISECONDS)
        val next: Intent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        // Built from the very intent the splash started.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertTrue(main.findViewById<android.view.View>(R.id.container).isShown)

        // a splash left within the 700 ms opens nothing
        val left = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().pause().stop().destroy().get()
        ShadowLooper.idleMainLooper(700, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertNull(shadowOf(left).nextStartedActivity)
    }
}
