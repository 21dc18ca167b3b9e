/*
 * Turns a reminder's title and content into a REMINDER-scene, NORMAL-level speech request and
 * hands it to a SpeechCenter, returning that center's result. The two shorter overloads supply a
 * new default SpeechCenter and an empty voice slot, so SpeechCenter returns the text without
 * playing it.
 */
package com.evtanor.lifesecretary.speech

object ReminderSpeechBridge {
    fun announce(
        title: String?,
        content: String?,
        center: SpeechCenter = SpeechCenter(),
        voiceSlotId: String = ""
    ): SpeechResult {
        val request = buildRequest(title = title, content = content)
        return center.speak(request, voiceSlotId = voiceSlotId)
    }

    fun announce(title: String?, content: String?): SpeechResult {
        return announce(title = title, content = content, center = SpeechCenter(), voiceSlotId = "")
    }

    fun announce(title: String?, content: String?, center: SpeechCenter): SpeechResult {
        return announce(title = title, content = content, center = center, voiceSlotId = "")
    }

    internal fun buildRequest(title: String?, content: String?): SpeechRequest {
        return SpeechRequest(
            text = buildSpeakableText(title = title, content = content),
            scene = SpeechScene.REMINDER,
            level = SpeechLevel.NORMAL
        )
    }

    // Prefers the content; falls back to the title when the content is missing or blank.
    internal fun buildSpeakableText(title: String?, content: String?): String {
        val normalizedContent = content?.trim().orEmpty()
        if (normalizedContent.isNotBlank()) return normalizedContent

        // Example: content "  " with title " Buy milk " gives "Buy milk"; if both are null the
        // result is an empty string, and SpeechCenter then returns an empty spokenText.
        return title?.trim().orEmpty()
    }
}
