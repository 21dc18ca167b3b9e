/*
 * Plays audio bytes by writing them to a temp .mp3 file in the app cache and pointing a
 * MediaPlayer at that file. play() first tears down any earlier playback, wires the listeners,
 * then prepares asynchronously, so playback starts only once preparation is done. releasePlayer()
 * clears the player and the temp file together on completion, error, setup failure or stop().
 */
package com.evtanor.lifesecretary.speech

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import java.io.File
import java.io.IOException

class AndroidTtsPreviewPlayer(context: Context) : MediaPlayback {
    private val appContext = context.applicationContext
    private var mediaPlayer: MediaPlayer? = null
    private var tempAudioFile: File? = null

    override fun play(
        audioBytes: ByteArray,
        onComplete: () -> Unit,
        onError: (String) -> Unit,
    ) {
        // Empty input is reported through onError and leaves any current playback running.
        if (audioBytes.isEmpty()) {
            onError("真实播报音频为空")
            return
        }
        // Stopping first makes a new preview replace the old one, and deletes the old temp file.
        stop()
        val file = try {
            File.createTempFile("tts-preview-", ".mp3", appContext.cacheDir).also {
                it.writeBytes(audioBytes)
            }
        } catch (error: IOException) {
            onError(error.message ?: "无法写入临时音频文件")
            return
        }
        tempAudioFile = file
        val player = MediaPlayer()
        mediaPlayer = player
        try {
            player.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build(),
            )
            player.setDataSource(file.absolutePath)
            player.setOnPreparedListener { it.start() }
            player.setOnCompletionListener {
                releasePlayer()
                onComplete()
            }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            player.setOnErrorListener { _, what, extra ->
                val message = "真实播报播放失败：$what/$extra"
                releasePlayer()
                onError(message)
                true
            }
            player.prepareAsync()
        } catch (error: Exception) {
            releasePlayer()
            onError(error.message ?: "真实播报播放失败")
        }
    }

    fun stop() {
        releasePlayer()
    }

    private fun releasePlayer() {
        val player = mediaPlayer
        mediaPlayer = null
        // Each teardown call is guarded on its own, so a failing stop() on an unprepared player
        // still lets reset and release run.
        try { player?.stop() } catch (error: RuntimeException) {}
        try { player?.reset() } catch (error: RuntimeException) {}
        try { player?.release() } catch (error: RuntimeException) {}
        tempAudioFile?.delete()
        tempAudioFile = null
    }
}
