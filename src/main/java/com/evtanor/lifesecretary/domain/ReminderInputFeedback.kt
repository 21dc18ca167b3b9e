/*
 * Flags reminder text containing a listed vague time phrase, returning a prompt for a concrete
 * date and time, or null otherwise.
 */
package com.evtanor.lifesecretary.domain

object ReminderInputFeedback {
    private val vagueTimePhrases = listOf(
        "月底",
        "月末",
        "月初",
        "过几天",
        "晚点",
        "有空",
        "改天",
        "回头"
    )

    fun vagueTimeMessage(text: String): String? {
        // Whitespace is removed first so a spaced-out phrase still matches.
        val compactText = text.replace(Regex("\\s+"), "")
        val phrase = vagueTimePhrases.firstOrNull { compactText.contains(it) } ?: return null
        return "“$phrase”时间不够具体，请写清楚日期和时间，例如：明天晚上8点提醒我交房租，或下周一早上8点提醒我开会。"
    }
}
