/*
 * Plays text on the caller's thread. It asks TtsApi for audio, then hands the returned bytes to
 * MediaPlayback. Exceptions from either step are logged and swallowed, so they do not reach the
 * caller.
 */
package com.evtanor.lifesecretary.speech

import android.util.Log

/**
 * 真实语音播放实现。
 *
 *  1) 通过 TtsApi.speak 拿到 TtsPreviewAudio；
 *  2) 通过 MediaPlayback 播放音频字节；
 *  3) 合成或播放过程中的任意异常只记录日志，不向上抛出。
 */
class RealSpeechPlayer(
    private val api: TtsApi,
    private val player: MediaPlayback
) : SpeechPlayer {

    override fun speak(text: String, voiceSlotId: String, scene: String, level: String) {
        Log.d("RealSpeechPlayer", "speak(text.len=${text.length}, voiceSlotId=$voiceSlotId, scene=$scene, level=$level)")
        val result = kotlin.runCatching {
            api.speak(
                TtsPreviewRequest(
                    text = text,
                    voiceSlotId = voiceSlotId,
                    scene = scene,
                    level = level
                )
            )
        }.getOrElse { err ->
            Log.w("RealSpeechPlayer", "api.speak threw: ${err.javaClass.simpleName}: ${err.message}", err)
            return
        }
        // Any non-Ok result ends the call with no log line and no sound.
        if (result is TtsPreviewResult.Ok) {
            val bytes = result.audio.audioBytes
            Log.d("RealSpeechPlayer", "audio bytes.len=${bytes.size}")
            // Empty audio is not passed to the player.
            if (bytes.isEmpty()) return
            kotlin.runCatching { player.play(bytes) }.onFailure { err ->
                Log.w("RealSpeechPlayer", "player.play threw: ${err.javaClass.simpleName}: ${err.message}", err)
            }
        }
    }
}
