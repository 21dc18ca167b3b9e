/*
 * Checks app start: builds SplashActivity, moves the paused main looper's clock forward 700 ms so
 * its delayed start can run, then builds MainActivity from the very intent the splash started and
 * expects the home page with its input shown.
 */
package com.evtanor.lifesecretary

import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class AppStartTest {
    @Test
    fun splashOpensMainActivityWhoseHomePageShows() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // With the looper paused, delayed work runs only once the clock is moved forward, and the
        // splash must have started MainActivity within these 700 ms.
        shadowOf(Looper.getMainLooper()).idleFor(700, TimeUnit.MILLISECONDS)
        val next: Intent = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(splash.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertEquals(R.string.nav_home, main.currentPage)
        assertTrue(main.homeInput.isShown)
    }
}
