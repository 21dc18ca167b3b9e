/*
 * Text-to-speech contract mapping a preview request to its result.
 */
package com.evtanor.lifesecretary.speech

interface TtsApi {
    fun speak(request: TtsPreviewRequest): TtsPreviewResult
}
