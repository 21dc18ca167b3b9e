/*
 * Outcome of a transcription: either text with provider name, optional confidence and latency, or
 * an error kind with a retry flag.
 */
package com.evtanor.lifesecretary.asr

sealed class AsrTranscribeResult {
    data class Ok(
        val text: String,
        val provider: String,
        val confidence: Double? = null,
        val latencyMs: Long
    ) : AsrTranscribeResult()

    data class Err(
        val error: AsrProviderError,
        val retryable: Boolean
    ) : AsrTranscribeResult()
}
