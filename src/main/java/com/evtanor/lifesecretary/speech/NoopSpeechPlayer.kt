package com.evtanor.lifesecretary.speech

/** No-op player: produces no sound. */
object NoopSpeechPlayer : SpeechPlayer {
    /**
     * Accepts any input, blank text included, and never throws.
     */
    override fun speak(text: String, voiceSlotId: String, scene: String, level: String) {
        // 静默：不发声，不抛错。
    }
}
