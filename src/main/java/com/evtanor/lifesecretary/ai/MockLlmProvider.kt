package com.evtanor.lifesecretary.ai

import com.evtanor.lifesecretary.ai.AiParseCandidate.Checklist.ChecklistItem

/**
 * 本地 Mock 实现。
 * 不联网（`requiresSession = false`）。
 * 规则：kind 不在 allowedKinds → BAD_RESPONSE；AUTO 按关键词路由：MEMORY 关键词 → memory，
 * CHECKLIST 关键词 → checklist，否则 → reminder。
 * confidence 固定 0.5，needsUserConfirmation = true。
 * 注意：routeAutoKind 接受原文用于关键词匹配，绝不把正文拼进 AiParseResponse：
 * 候选字段只使用固定模板或从 text 派生的条目，且 MockLlmProvider
 * 不向 log/exception 写入 text。
 */
class MockLlmProvider : LlmProvider {

    override val providerName: String = "mock"
    override val requiresSession: Boolean = false

    override suspend fun parse(request: LlmParseRequest): LlmParseResult {
        // This is wall-clock time, so the latency can be off if the system clock changes during
        // the call.
        val start = System.currentTimeMillis()
        // 先校验 kind 是否允许，再把 AUTO 路由到具体 kind
        val effective = if (request.kind in request.allowedKinds) {
            when (request.kind) {
                AiParseKind.AUTO -> routeAutoKind(request.text)
                else -> request.kind
            }
        } else {
            // Kinds are checked before AUTO is routed, so AUTO itself must be in allowedKinds. The
            // kind that routing picks is never checked against allowedKinds.
            return LlmParseResult.Err(LlmProviderError.BAD_RESPONSE, retryable = false)
        }
        // 上面那步保证 effective 不是 AUTO（AUTO 已被 routeAutoKind 解析）
        require(effective != AiParseKind.AUTO) { "internal: AUTO leaked through routeAutoKind" }

        val candidate = buildMockCandidate(effective, sourceText = request.text)
        // sourceTextLength counts UTF-16 chars of the raw text. Apart from checklist items extracted
        // from it, no source text enters the response.
        val response = AiParseResponse(
            ok = true,
            provider = providerName,
            kind = effective,
            candidate = candidate,
            confidence = 0.5,
            sourceTextLength = request.text.length,
        )
        val latency = System.currentTimeMillis() - start
        return LlmParseResult.Ok(response = response, latencyMs = latency)
    }

    companion object {
        // MEMORY 关键词（任一命中即走 memory）
        private val MEMORY_KEYWORDS = listOf("记住", "记一下", "记录", "放在", "喜欢", "习惯", "memory")
        // CHECKLIST 关键词
        private val CHECKLIST_KEYWORDS = listOf("清单", "准备", "带", "检查", "checklist", "出门前")

        /** routeAutoKind：关键词兜底。空文本 → reminder（最保守）。 */
        internal fun routeAutoKind(text: String): AiParseKind {
            if (text.isEmpty()) return AiParseKind.REMINDER
            // MEMORY keywords are tested first, so text that hits both lists, e.g. "记住准备", routes
            // to MEMORY. Matching is a plain substring test, so a single "带" anywhere selects
            // CHECKLIST.
            for (kw in MEMORY_KEYWORDS) if (text.contains(kw)) return AiParseKind.MEMORY
            for (kw in CHECKLIST_KEYWORDS) if (text.contains(kw)) return AiParseKind.CHECKLIST
            return AiParseKind.REMINDER
        }

        /** 非 AUTO kind → 对应候选 Data class 实例（各 kind 固定默认值）。
         *  checklist 特殊：若 ReminderChecklistProtocol 能从原文提取出条目，
         *  则转为 ChecklistItem（全部 checked=false）；
         *  否则保持保底 2 条占位。
         */
        internal fun buildMockCandidate(kind: AiParseKind, sourceText: String = ""): AiParseCandidate = when (kind) {
            AiParseKind.REMINDER -> AiParseCandidate.Reminder(
                title = "AI 解析提醒候选",
                timeText = null,
                repeatRule = "none",
                needsUserConfirmation = true,
            )
            AiParseKind.MEMORY -> AiParseCandidate.Memory(
                contentPreview = "AI 解析记忆候选",
                category = "life_memory",
                needsUserConfirmation = true,
            )
            AiParseKind.CHECKLIST -> {
                // An empty extraction becomes null, so the elvis below supplies the two
                // placeholder items.
                val items = ReminderChecklistProtocol.extractItems(sourceText).ifEmpty {
                    null // fallthrough to 兜底 2 条占位。
                }
                val checklistItems = items?.map { label ->
                    ChecklistItem(name = label, checked = false)
                } ?: listOf(
                    ChecklistItem(name = "候选事项 1", checked = false),
                    ChecklistItem(name = "候选事项 2", checked = false),
                )
                AiParseCandidate.Checklist(
                    title = "AI 解析清单候选",
                    items = checklistItems,
                    needsUserConfirmation = true,
                )
            }
            // parse never passes AUTO here. A direct call with AUTO throws IllegalStateException.
            AiParseKind.AUTO -> error("unreachable: AUTO must be resolved before buildMockCandidate")
        }
    }
}
