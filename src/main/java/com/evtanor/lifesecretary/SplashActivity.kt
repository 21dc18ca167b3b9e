/*
 * Shows a full-screen splash image for a fixed delay, then opens MainActivity once and finishes
 * with no transition animation.
 */
package com.evtanor.lifesecretary

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView

/**
 * Needed because the systemUiVisibility flags used below are deprecated.
 */
@Suppress("DEPRECATION")
class SplashActivity : Activity() {
    private val handler = Handler(Looper.getMainLooper())
    private var launched = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        setContentView(
            ImageView(this).apply {
                setImageResource(R.drawable.splash_screen)
                scaleType = ImageView.ScaleType.CENTER_CROP
                contentDescription = null
            },
        )

        // The launch is posted to a main-looper handler. onDestroy clears it so it cannot fire
        // after the activity is gone.
        handler.postDelayed({ openMainActivity() }, SPLASH_DURATION_MS)
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun openMainActivity() {
        // The flag and the isFinishing check stop a second launch if openMainActivity runs again
        // or the activity is already closing.
        if (launched || isFinishing) return
        launched = true
        startActivity(Intent(this, MainActivity::class.java))
        finish()
        // Called right after finish; zero for both animations suppresses the transition.
        overridePendingTransition(0, 0)
    }

    companion object {
        private const val SPLASH_DURATION_MS = 700L
    }
}
