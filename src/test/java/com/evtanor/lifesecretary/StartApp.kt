/*
 * Runs the app from the splash screen into the main activity under Robolectric with native
 * graphics, then walks through five pages in turn. For each page it prints the visible text and
 * writes a PNG of the whole window. The main activity is built from the intent that the splash
 * screen started, so it opens as a real launch would.
 */
package com.evtanor.lifesecretary

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Starts the app for a person, not a test (surefire's default includes skip this name):
 * `mvn test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`. The launcher opens the main
 * screen; each page's texts are printed and its picture is written to target/screen-<page>.png.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Lets the splash screen's posted work run for 700 ms before its started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(700, TimeUnit.MILLISECONDS)
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        val pages = mapOf(
            "home" to R.string.nav_home, "reminders" to R.string.nav_reminders, "memory" to R.string.nav_memory,
            "ai" to R.string.nav_ai, "me" to R.string.nav_me,
        )
        for ((name, page) in pages) {
            main.showPage(page)
            // The condition is always true, so this idles the looper once and returns at once; the
            // timeout never comes into play.
            waitUntil(2_000) { true }
            val root = main.window.decorView
            println("==== ${main.getString(page)}")
            main.views().filter { it is TextView && it.isShown }.forEach { println((it as TextView).text) }
            // Exact 1080×2340 specs give every picture the same size, whatever Robolectric's
            // default display is.
            root.measure(
                View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY),
            )
            root.layout(0, 0, 1080, 2340)
            val bitmap = Bitmap.createBitmap(1080, 2340, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            File("target/screen-$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
