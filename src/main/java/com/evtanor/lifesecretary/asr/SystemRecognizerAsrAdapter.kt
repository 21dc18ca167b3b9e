/*
 * Acts as an AsrProvider that never transcribes. Every call returns a non-retryable NOT_AVAILABLE
 * error, and it declares no session need and no audio capture or upload.
 */
package com.evtanor.lifesecretary.asr

internal object SystemRecognizerAsrAdapter : AsrProvider {
    override val providerName: String = "system-recognizer"
    override val requiresSession: Boolean = false
    override val capturesRawAudio: Boolean = false
    override val uploadsRawAudio: Boolean = false

    override suspend fun transcribe(request: AsrTranscribeRequest): AsrTranscribeResult {
        return AsrTranscribeResult.Err(AsrProviderError.NOT_AVAILABLE, retryable = false)
    }
}
