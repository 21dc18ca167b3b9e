/*
 * Synthesized preview audio for one voice slot, with bytes and format labels.
 */
package com.evtanor.lifesecretary.speech

data class TtsPreviewAudio(
    val provider: String,
    val voiceSlotId: String,
    val audioBytes: ByteArray,
    val audioFormat: String,
    val outputFormat: String
)
