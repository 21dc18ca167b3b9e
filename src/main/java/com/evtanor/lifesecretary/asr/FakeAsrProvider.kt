/*
 * Returns a configured transcription result without touching audio, for use where a provider must
 * be stubbed. A call waits for the optional simulated latency first. A forced error then yields an
 * error result with its retry flag; otherwise it yields a success with the forced text, fixed
 * confidence 0.5 and the measured latency.
 */
package com.evtanor.lifesecretary.asr

import kotlinx.coroutines.delay

class FakeAsrProvider(
    private val forcedText: String? = "fake-asr-text",
    private val forcedError: AsrProviderError? = null,
    private val simulatedLatencyMs: Long = 0L
) : AsrProvider {
    override val providerName: String = "fake-asr"
    override val requiresSession: Boolean = false
    override val capturesRawAudio: Boolean = false
    override val uploadsRawAudio: Boolean = false

    override suspend fun transcribe(request: AsrTranscribeRequest): AsrTranscribeResult {
        // Taken before the delay, so the reported latency includes it; with simulatedLatencyMs
        // 200, latencyMs is about 200 or more.
        val startedAt = System.currentTimeMillis()
        if (simulatedLatencyMs > 0L) delay(simulatedLatencyMs)
        // A configured error takes precedence over forcedText.
        forcedError?.let {
            return AsrTranscribeResult.Err(
                error = it,
                retryable = isRetryable(it)
            )
        }
        return AsrTranscribeResult.Ok(
            text = forcedText.orEmpty(),
            provider = providerName,
            confidence = 0.5,
            latencyMs = System.currentTimeMillis() - startedAt
        )
    }

    /**
     * The when has no else branch, so adding an error constant fails to compile until it is sorted
     * here. BAD_RESPONSE counts as retryable while PROVIDER_BAD_RESPONSE does not.
     */
    private fun isRetryable(error: AsrProviderError): Boolean =
        when (error) {
            AsrProviderError.NETWORK,
            AsrProviderError.PROVIDER_TIMEOUT,
            AsrProviderError.PROVIDER_RATE_LIMITED,
            AsrProviderError.BAD_RESPONSE -> true

            AsrProviderError.NOT_CONFIGURED,
            AsrProviderError.NOT_AVAILABLE,
            AsrProviderError.PERMISSION_NOT_REQUIRED,
            AsrProviderError.USER_CANCELLED,
            AsrProviderError.PROVIDER_AUTH_FAILED,
            AsrProviderError.PROVIDER_BAD_RESPONSE,
            AsrProviderError.PRIVACY_CONFIRM_REQUIRED -> false
        }
}
