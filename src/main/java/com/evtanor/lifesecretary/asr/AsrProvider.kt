/*
 * Contract for speech-to-text providers, which report their audio handling flags and transcribe
 * requests asynchronously.
 */
package com.evtanor.lifesecretary.asr

interface AsrProvider {
    val providerName: String
    val requiresSession: Boolean
    val capturesRawAudio: Boolean
    val uploadsRawAudio: Boolean

    suspend fun transcribe(request: AsrTranscribeRequest): AsrTranscribeResult
}
