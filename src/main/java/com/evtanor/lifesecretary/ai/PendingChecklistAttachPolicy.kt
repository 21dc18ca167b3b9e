package com.evtanor.lifesecretary.ai

/**
 * 纯函数：判定何时在用户手动保存提醒时自动附加/清除 pending checklist。
 *
 * 时间补全（确定性规则，非模型推理）：后续 draft = 原 source 本身，或整体
 * 包含原 source 且前后追加的上下文含提醒/时间关键词。
 */
object PendingChecklistAttachPolicy {

    /**
     * 提醒场景的提醒/时间关键词（中文）。命中 source 前后追加的上下文之一
     * → 判为 time completion。
     */
    private val reminderContextKeywords = listOf(
        "提醒我", "提醒", "叫我", "分钟后", "小时后",
        "明天", "后天", "今天", "早上", "上午", "中午", "下午", "晚上", "凌晨",
        "周一", "周二", "周三", "周四", "周五", "周六", "周日",
        "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期天", "星期日",
        "下周", "下星期",
    )

    /**
     * 判定 current draft 是否是 pending source 的「无改动补全」。
     * 两种形态都算（确定性，非模型推理）：
     *   1. currentText == pendingSource（原样重试）；
     *   2. pendingSource 至少 6 个字符，currentText 包含 pendingSource，
     *      且其前缀/后缀上下文含提醒/时间关键词。
     * 任一为空或其余情况 → 不是补全。
     */
    private fun isSameOrTimeCompletedDraft(pendingSource: String, currentText: String): Boolean {
        val sourceForMatch = pendingSource.trim()
        val currentForMatch = currentText.trim()
        if (sourceForMatch.isEmpty() || currentForMatch.isEmpty()) return false
        if (currentForMatch == sourceForMatch) return true
        // The length floor stops a short source like "买菜" from matching inside unrelated drafts.
        // An exact match returns before this check, so short sources can still match exactly.
        if (sourceForMatch.length < 6) return false
        if (!currentForMatch.contains(sourceForMatch)) return false
        // Only the first occurrence splits the draft. A repeated source ends up inside the suffix.
        val identifiedPrefix = currentForMatch.substringBefore(sourceForMatch).trim()
        val identifiedSuffix = currentForMatch.substringAfter(sourceForMatch).trim()
        // The space keeps a keyword from being formed across the seam. E.g. source "买牛奶和面包" in
        // draft "明天早上买牛奶和面包" gives prefix "明天早上", which hits "明天".
        val surroundingContext = "$identifiedPrefix $identifiedSuffix"
        return reminderContextKeywords.any { keyword -> surroundingContext.contains(keyword) }
    }

    /**
     * 判定：手动保存新 reminder 是否应自动附加 pending checklist。
     * - pending 文本空白或无条目 → 无可附加。
     * - currentText 为空 → 不附加。
     * - pendingSource 空白 → 无法做 source 比对，直接附加。
     * - 否则 draft 为原样重试或时间补全 → 附加。
     */
    fun shouldAttach(
        pendingText: String,
        pendingCount: Int,
        pendingSource: String,
        currentText: String,
    ): Boolean {
        // pendingCount only has to be positive. Its exact value changes nothing.
        if (pendingText.isBlank() || pendingCount <= 0) return false
        val currentForMatch = currentText.trim()
        if (currentForMatch.isEmpty()) return false
        // pendingSource 空白：无 source 可比对，直接附加。
        if (pendingSource.isBlank()) return true
        // current == source（原样重试）或 current 仅是 source 的前后补全 → 附加。
        return isSameOrTimeCompletedDraft(pendingSource, currentForMatch)
    }

    /**
     * 判定：是否在保存成功后清除 pending。
     * 语义：凡 shouldAttach=true 就清除。
     */
    fun shouldClearAfterSave(
        pendingText: String,
        pendingCount: Int,
        pendingSource: String,
        sourceText: String,
    ): Boolean {
        // Clearing reuses the attach rule exactly, so pending is cleared only when it would have
        // been attached to the saved text.
        return shouldAttach(
            pendingText,
            pendingCount,
            pendingSource,
            sourceText,
        )
    }
}
