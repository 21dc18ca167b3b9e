/*
 * Records microphone audio into an AAC .m4a temp file under the app cache's asr folder. A call to
 * start begins a recording. Then either stop hands back the file and its duration, or
 * stopAndDeleteQuietly discards it. The recorder, output file and start time fields hold the one
 * active recording, and start clears any earlier one first.
 */
package com.evtanor.lifesecretary.asr

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import java.io.File

class ForegroundAudioRecorder(
    private val context: Context,
    private val maxDurationMs: Int = 30_000
) {
    data class RecordingResult(
        val file: File,
        val durationMs: Long
    )

    private var recorder: MediaRecorder? = null
    private var outputFile: File? = null
    private var startedAt: Long = 0L

    fun start(): File {
        // Any recording still running is stopped and its file deleted before a new one begins.
        stopAndDeleteQuietly()
        val directory = File(context.cacheDir, "asr")
        directory.mkdirs()
        val file = File.createTempFile("voice-", ".m4a", directory)
        // Android 12 and later use the Context constructor; older versions only have the
        // deprecated no-argument one.
        val mediaRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            MediaRecorder(context)
        } else {
            @Suppress("DEPRECATION")
            MediaRecorder()
        }
        // MediaRecorder needs source, then format, then encoder, all before prepare.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        mediaRecorder.setAudioSamplingRate(16_000)
        mediaRecorder.setAudioEncodingBitRate(64_000)
        // The cap is one second past maxDurationMs: 30000 by default gives 31000 ms.
        mediaRecorder.setMaxDuration(maxDurationMs + 1_000)
        mediaRecorder.setOutputFile(file.absolutePath)
        try {
            mediaRecorder.prepare()
            mediaRecorder.start()
        } catch (error: Exception) {
            // Nothing was stored yet, so this recorder and its file are released here.
            mediaRecorder.release()
            file.delete()
            throw error
        }
        // Fields are set only after start succeeds, so a failed start leaves no active recording.
        recorder = mediaRecorder
        outputFile = file
        startedAt = System.currentTimeMillis()
        return file
    }

    fun stop(): RecordingResult? {
        val mediaRecorder = recorder ?: return null
        val file = outputFile ?: return null
        // Wall-clock time since start: starting at 1000 and stopping at 4500 gives 3500; a clock
        // moved backwards is clamped to 0.
        val durationMs = System.currentTimeMillis() - startedAt
        return try {
            mediaRecorder.stop()
            RecordingResult(file, durationMs.coerceAtLeast(0L))
        } catch (_: RuntimeException) {
            file.delete()
            null
        } finally {
            // Runs on every path, so the recorder is always released and start can run again.
            mediaRecorder.release()
            recorder = null
            outputFile = null
        }
    }

    /**
     * Discards the recording even when stop succeeds; with nothing recording it only clears the
     * fields.
     */
    fun stopAndDeleteQuietly() {
        val mediaRecorder = recorder
        val file = outputFile
        try {
            mediaRecorder?.stop()
        } catch (_: RuntimeException) {
            // A failed stop is ignored; cleanup below still runs.
        } finally {
            mediaRecorder?.release()
            recorder = null
            outputFile = null
            file?.delete()
        }
    }
}
