/*
 * Input for one transcription call; only currentTime, clientVersion and requestId have no default.
 */
package com.evtanor.lifesecretary.asr

data class AsrTranscribeRequest(
    val textHint: String? = null,
    val locale: String = "zh-CN",
    val timezone: String = "Asia/Shanghai",
    val currentTime: Long,
    val clientVersion: String,
    val requestId: String,
    val privacyMode: AsrPrivacyMode = AsrPrivacyMode.LOCAL_MOCK
) {
    /**
     * Leaves the hint text out and prints only its length, which is 0 when the hint is null.
     */
    override fun toString(): String =
        "AsrTranscribeRequest(locale=$locale, timezone=$timezone, currentTime=$currentTime, clientVersion=$clientVersion, requestId=$requestId, privacyMode=$privacyMode, textHintLength=${textHint?.length ?: 0})"
}
