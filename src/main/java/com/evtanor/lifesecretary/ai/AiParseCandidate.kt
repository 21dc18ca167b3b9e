/*
 * Holds the three kinds of candidate a parse can yield, each with a needsUserConfirmation flag;
 * the checklist kind can also render itself as marker text.
 */
package com.evtanor.lifesecretary.ai

/**
 * AI 解析得到的候选结果。
 */
sealed class AiParseCandidate {

    data class Reminder(
        val title: String,
        val timeText: String?,
        val repeatRule: String,
        val needsUserConfirmation: Boolean,
    ) : AiParseCandidate()

    data class Memory(
        val contentPreview: String,
        val category: String,
        val needsUserConfirmation: Boolean,
    ) : AiParseCandidate()

    /**
     * For example, items ("Milk ", unchecked), ("  ", checked) and ("Eggs", checked) render as "[
     * ] Milk" and "[x] Eggs" joined by a newline; blank names are dropped and the rest are
     * trimmed.
     */
    data class Checklist(
        /** 清单标题。 */
        val title: String,
        /** 清单条目。 */
        val items: List<ChecklistItem>,
        val needsUserConfirmation: Boolean,
    ) : AiParseCandidate() {

        /** 转换为清单标记文本：`[ ] item` / `[x] item`，跳过空白条目。 */
        fun toReminderChecklistText(): String =
            items
                .filter { it.name.isNotBlank() }
                .joinToString("\n") { item ->
                    (if (item.checked) "[x]" else "[ ]") + " " + item.name.trim()
                }

        data class ChecklistItem(
            val name: String,
            val checked: Boolean,
        )
    }
}
