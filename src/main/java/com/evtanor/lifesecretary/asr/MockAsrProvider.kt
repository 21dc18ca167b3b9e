/*
 * Echoes the request's text hint back as the transcript with a fixed confidence of 0.5, so no
 * audio is used. A null or blank hint gives a retryable BAD_RESPONSE. The measured latency covers
 * only this method, so it is near zero.
 */
package com.evtanor.lifesecretary.asr

internal class MockAsrProvider : AsrProvider {
    override val providerName: String = "mock-asr"
    override val requiresSession: Boolean = false
    override val capturesRawAudio: Boolean = false
    override val uploadsRawAudio: Boolean = false

    override suspend fun transcribe(request: AsrTranscribeRequest): AsrTranscribeResult {
        val start = System.currentTimeMillis()
        val hint = request.textHint
        return if (hint.isNullOrBlank()) {
            AsrTranscribeResult.Err(AsrProviderError.BAD_RESPONSE, retryable = true)
        } else {
            AsrTranscribeResult.Ok(
                text = hint,
                provider = providerName,
                confidence = 0.5,
                latencyMs = System.currentTimeMillis() - start
            )
        }
    }
}
