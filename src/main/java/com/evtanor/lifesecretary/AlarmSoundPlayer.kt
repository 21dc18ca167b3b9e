package com.evtanor.lifesecretary

import android.content.Context
import android.media.AudioAttributes
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

/**
 * Plays the system alarm tone with alarm audio usage, looping where the system allows it. One tone
 * at a time: a second play stops the first, and stop() silences whatever is playing.
 */
object AlarmSoundPlayer {
    private const val TAG = "LifeSecretaryAlarm"

    @Volatile private var ringtone: Ringtone? = null

    fun play(context: Context) {
        stop()
        val uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
            ?: RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val tone = RingtoneManager.getRingtone(context.applicationContext, uri)
        if (tone == null) {
            Log.w(TAG, "No alarm tone available")
            return
        }
        tone.audioAttributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_ALARM)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()
        // An alarm rings until AlarmActivity stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) tone.isLooping = true
        ringtone = tone
        tone.play()
    }

    fun stop() {
        ringtone?.stop()
        ringtone = null
    }
}
