/*
 * Speaks a reminder aloud once, with no screen or notification. start() packs the reminder id,
 * title and content into a started-service intent. onStartCommand reads them back with fallbacks
 * and passes them to ReminderSpeechBridge.announce, together with a lazily built SpeechCenter and
 * a voice id from shared preferences. It then stops the service. Whether anything is spoken
 * depends on the SpeechCenter's enabled check, which reads a preference each time it is asked.
 */
package com.evtanor.lifesecretary

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log

import com.evtanor.lifesecretary.speech.AndroidTtsPreviewPlayer
import com.evtanor.lifesecretary.speech.RealSpeechPlayer
import com.evtanor.lifesecretary.speech.RealTtsPreviewApi
import com.evtanor.lifesecretary.speech.ReminderSpeechBridge
import com.evtanor.lifesecretary.speech.SpeechCenter

class ReminderPreviewService : Service() {

    companion object {
        private const val TAG = "LifeSecretaryPreview"
        const val EXTRA_REMINDER_ID = "extra_reminder_id"
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_CONTENT = "extra_content"

        fun start(context: Context, reminderId: String, title: String, content: String) {
            val intent = Intent(context, ReminderPreviewService::class.java).apply {
                putExtra(EXTRA_REMINDER_ID, reminderId)
                putExtra(EXTRA_TITLE, title)
                putExtra(EXTRA_CONTENT, content)
            }
            context.startService(intent)
        }
    }

    /**
     * Built on first access and not synchronized, so it must only be touched from one thread;
     * onStartCommand runs on the main thread. The providers are lambdas, so the base URL and token
     * are read when the API asks for them, not when this is built. If the application context is
     * not a LifeSecretaryApp, both yield empty strings.
     */
    private val sharedSpeechCenter: SpeechCenter by lazy(LazyThreadSafetyMode.NONE) {
        val app = applicationContext as? LifeSecretaryApp
        val baseUrlProvider = { app?.lifeMemorySyncConfig?.baseUrl().orEmpty() }
        val tokenProvider = { app?.authRepository?.currentToken().orEmpty() }
        SpeechCenter(
            player = RealSpeechPlayer(
                api = RealTtsPreviewApi(
                    baseUrlProvider = baseUrlProvider,
                    tokenProvider = tokenProvider,
                ),
                player = AndroidTtsPreviewPlayer(this),
            ),
            enabled = { isVoiceSecretaryEnabled() },
        )
    }

    /**
     * When the preference has never been written, voice is treated as on.
     */
    private fun isVoiceSecretaryEnabled(): Boolean {
        return getSharedPreferences("voice_secretary_settings", Context.MODE_PRIVATE)
            .getBoolean("voice_secretary_enabled", true)
    }

    private fun currentVoiceSecretaryVoiceId(): String {
        val prefs = getSharedPreferences("voice_secretary_settings", Context.MODE_PRIVATE)
        // A missing or blank stored id falls back to the same default, so announce never receives
        // an empty voice id.
        return prefs.getString("voice_secretary_voice_id", "female-chengshu")?.takeIf { it.isNotBlank() }
            ?: "female-chengshu"
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // With no extras, the id comes from the current time and the content is built from the
        // fallback title.
        val reminderId = intent?.getStringExtra(EXTRA_REMINDER_ID) ?: System.currentTimeMillis().toString()
        val title = intent?.getStringExtra(EXTRA_TITLE) ?: "提醒"
        val content = intent?.getStringExtra(EXTRA_CONTENT) ?: "该做：$title"

        Log.i(TAG, "Preview service voice-only reminder=$reminderId title=$title")
        ReminderSpeechBridge.announce(
            title = title,
            content = content,
            center = sharedSpeechCenter,
            voiceSlotId = currentVoiceSecretaryVoiceId(),
        )

        // The service stops as soon as announce returns. START_NOT_STICKY keeps the system from
        // restarting it with a null intent if it is killed.
        stopSelf()
        return START_NOT_STICKY
    }
}
