/*
 * Gates speech requests in a fixed order. A disabled switch yields SILENT at once; otherwise the
 * trimmed text goes to SpeechPolicy. Only a SPEAK decision on non-blank text produces a
 * spokenText, and it reaches the player only when a voice slot is given.
 */
package com.evtanor.lifesecretary.speech

class SpeechCenter(
    private val policy: SpeechPolicy = SpeechPolicy(),
    private val player: SpeechPlayer = NoopSpeechPlayer,
    private val enabled: () -> Boolean = { true }
) {
    fun speak(request: SpeechRequest, voiceSlotId: String = ""): SpeechResult {
        // enabled is evaluated on every call, so the switch can change between requests without
        // rebuilding the center.
        if (!enabled()) {
            return SpeechResult(decision = SpeechDecision.SILENT, spokenText = "")
        }

        val normalized = request.text.trim()
        val decision = policy.decide(normalized, request.scene, request.level)

        // The blank check repeats the policy's own rule, so even a policy answering SPEAK cannot
        // yield empty speech.
        if (decision != SpeechDecision.SPEAK || normalized.isBlank()) {
            return SpeechResult(decision = decision, spokenText = "")
        }

        // Without a voice slot the text is only returned, not played; playback errors are ignored.
        if (voiceSlotId.isNotBlank()) {
            runCatching {
                player.speak(
                    text = normalized,
                    voiceSlotId = voiceSlotId.trim(),
                    scene = request.scene.name,
                    level = request.level.name
                )
            }
        }

        return SpeechResult(decision = decision, spokenText = normalized)
    }

    fun speak(request: SpeechRequest): SpeechResult = speak(request, voiceSlotId = "")
}
