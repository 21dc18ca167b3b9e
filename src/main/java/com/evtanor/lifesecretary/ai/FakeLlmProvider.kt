/*
 * Serves fixed parse candidates locally, with no network call, for use in place of a real
 * provider. `parse` first suspends for the configured latency, if there is one. It then picks a
 * canned candidate by request kind and hands it to `ok`. `ok` wraps the candidate in a response
 * and measures the elapsed time from the start timestamp taken in `parse`. AUTO requests skip `ok`
 * and return an error instead.
 */
package com.evtanor.lifesecretary.ai

import kotlinx.coroutines.delay

/**
 * 本地 Fake Provider。
 *
 * - 不访问网络、不持有 token、不解析 header。
 * - 按请求 kind 返回固定 mock 候选（REMINDER / MEMORY / CHECKLIST 各一种），AUTO 返回错误。
 * - `simulatedLatencyMs` 用于模拟延迟。
 */
class FakeLlmProvider(
    private val simulatedLatencyMs: Long = 0L,
    private val unknownTextError: LlmProviderError = LlmProviderError.BAD_RESPONSE,
) : LlmProvider {

    override val providerName: String = "fake"

    // 本地 mock，不需要会话。
    override val requiresSession: Boolean = false

    override suspend fun parse(request: LlmParseRequest): LlmParseResult {
        // The timestamp is taken before the delay, so the reported latency includes it. With
        // simulatedLatencyMs = 200, latencyMs comes out at about 200 or a little more.
        val startedAt = System.currentTimeMillis()
        // A zero or negative latency skips the suspension entirely, so the call returns without
        // suspending.
        if (simulatedLatencyMs > 0L) {
            delay(simulatedLatencyMs)
        }
        return when (request.kind) {
            AiParseKind.REMINDER -> ok(
                AiParseCandidate.Reminder(
                    title = "fake reminder for: ${request.text.take(0)}",
                    timeText = null,
                    repeatRule = "none",
                    needsUserConfirmation = true,
                ),
                providerName = providerName,
                text = request.text,
                startedAt = startedAt,
            )
            AiParseKind.MEMORY -> ok(
                AiParseCandidate.Memory(
                    contentPreview = "fake memory",
                    category = "life_memory",
                    needsUserConfirmation = true,
                ),
                providerName = providerName,
                text = request.text,
                startedAt = startedAt,
            )
            AiParseKind.CHECKLIST -> ok(
                AiParseCandidate.Checklist(
                    title = "fake checklist",
                    items = listOf(
                        AiParseCandidate.Checklist.ChecklistItem(name = "item-a", checked = false),
                        AiParseCandidate.Checklist.ChecklistItem(name = "item-b", checked = true),
                    ),
                    needsUserConfirmation = true,
                ),
                providerName = providerName,
                text = request.text,
                startedAt = startedAt,
            )
            // AUTO never yields a candidate. It always returns the configured unknownTextError
            // marked retryable, which lets callers exercise their error and retry path.
            AiParseKind.AUTO -> LlmParseResult.Err(
                error = unknownTextError,
                retryable = true,
            )
        }
    }

    private fun ok(
        candidate: AiParseCandidate,
        providerName: String,
        text: String,
        startedAt: Long,
    ): LlmParseResult.Ok {
        // The kind is derived from the candidate's type, so the response kind always matches the
        // candidate. `ok` is only called with these three types, which means an Ok result never
        // carries AUTO.
        val kind = when (candidate) {
            is AiParseCandidate.Reminder -> AiParseKind.REMINDER
            is AiParseCandidate.Memory -> AiParseKind.MEMORY
            is AiParseCandidate.Checklist -> AiParseKind.CHECKLIST
        }
        // Confidence is a fixed 0.5 for every mock result. Only the length of the request text is
        // recorded, never its content.
        val response = AiParseResponse(
            ok = true,
            provider = providerName,
            kind = kind,
            candidate = candidate,
            confidence = 0.5,
            sourceTextLength = text.length,
        )
        // This measures wall-clock time from `parse` entry to response assembly.
        val latencyMs = System.currentTimeMillis() - startedAt
        return LlmParseResult.Ok(response = response, latencyMs = latencyMs)
    }
}
