/*
 * Wraps a search result's text in a SEARCH-scene, NORMAL-level request and passes it to a
 * SpeechCenter, which makes the policy decision and may play it. Overloads without a center build
 * a new default SpeechCenter. Overloads without a slot pass an empty id, so nothing is played and
 * only the text comes back.
 */
package com.evtanor.lifesecretary.speech

object SearchSpeechBridge {
    fun announce(
        queryResultText: String,
        center: SpeechCenter = SpeechCenter(),
        voiceSlotId: String = ""
    ): SpeechResult {
        val request = buildRequest(queryResultText)
        return center.speak(request, voiceSlotId = voiceSlotId)
    }

    fun announce(queryResultText: String): SpeechResult {
        return announce(
            queryResultText = queryResultText,
            center = SpeechCenter(),
            voiceSlotId = ""
        )
    }

    fun announce(queryResultText: String, center: SpeechCenter): SpeechResult {
        return announce(
            queryResultText = queryResultText,
            center = center,
            voiceSlotId = ""
        )
    }

    internal fun buildRequest(queryResultText: String): SpeechRequest {
        return SpeechRequest(
            text = buildSpeakableText(queryResultText),
            scene = SpeechScene.SEARCH,
            level = SpeechLevel.NORMAL
        )
    }

    internal fun buildSpeakableText(queryResultText: String): String = queryResultText.trim()
}
