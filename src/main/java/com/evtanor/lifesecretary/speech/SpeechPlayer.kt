/*
 * Playback target that SpeechCenter calls with trimmed text, slot and enum names.
 */
package com.evtanor.lifesecretary.speech

interface SpeechPlayer {
    fun speak(text: String, voiceSlotId: String, scene: String, level: String)
}
