/*
 * A provider parse outcome: a response with latency in milliseconds, or a classified error.
 */
package com.evtanor.lifesecretary.ai

/** Provider 返回结果 */
sealed class LlmParseResult {
    data class Ok(
        val response: AiParseResponse,
        val latencyMs: Long,
    ) : LlmParseResult()

    data class Err(
        val error: LlmProviderError,
        val retryable: Boolean,
    ) : LlmParseResult()
}
