/*
 * Preview synthesis input; scene and level are plain strings with defaults.
 */
package com.evtanor.lifesecretary.speech

data class TtsPreviewRequest(
    val text: String,
    val voiceSlotId: String,
    val scene: String = "NOTIFICATION",
    val level: String = "HIGH"
)
