/*
 * Input to SpeechCenter: raw text, scene and level; SpeechCenter trims the text.
 */
package com.evtanor.lifesecretary.speech

data class SpeechRequest(
    val text: String,
    val scene: SpeechScene,
    val level: SpeechLevel
)
