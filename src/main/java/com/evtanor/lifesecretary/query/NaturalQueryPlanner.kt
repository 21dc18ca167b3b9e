/*
 * Turns a free-text question into one NaturalQueryPlan by testing intents in a fixed order, where
 * the first match wins: availability, item location, schedule summary, compound preparation,
 * timeline, cross-source, and finally Unknown. The time range comes from NaturalTimeNormalizer and
 * the entities from NaturalEntityExtractor, and both are computed again inside each branch that
 * needs them. Intent checks are plain substring or exact-equality tests on the trimmed text.
 */
package com.evtanor.lifesecretary.query

import java.util.TimeZone

object NaturalQueryPlanner {
    fun plan(
        rawText: String,
        nowMillis: Long,
        tz: TimeZone = TimeZone.getTimeZone("Asia/Shanghai")
    ): NaturalQueryPlan {
        val text = rawText.trim()
        // Blank or whitespace-only input yields Unknown with an empty originalQuery; every other plan
        // carries the trimmed text.
        if (text.isEmpty()) return NaturalQueryPlan.Unknown(originalQuery = "")

        if (isAvailabilityIntent(text)) {
            val range = NaturalTimeNormalizer.normalize(text, nowMillis, tz)
            // If the availability marker matches but the normalizer finds no range, control falls
            // through to the later checks instead of returning Unknown.
            if (range != null) return NaturalQueryPlan.Availability(range, timeSlot = range.slot, originalQuery = text)
        }
        // This check runs before the schedule checks, and its trailing-character test also matches
        // several bare-day strings, so those reach ScheduleSummary only when extraction yields no
        // item.
        if (isLocationIntent(text)) {
            val extracted = NaturalEntityExtractor.extract(text)
            // Only the first extracted item is used, and no item means falling through.
            val item = extracted?.items?.firstOrNull()
            if (item != null) return NaturalQueryPlan.LocateItem(entity = item, originalQuery = text)
        }
        // This range is shared by every later branch and may be null.
        val range = NaturalTimeNormalizer.normalize(text, nowMillis, tz)
        if (range != null && (isScheduleIntent(text) || isBareDayQuestion(text))) {
            return NaturalQueryPlan.ScheduleSummary(range, originalQuery = text)
        }

        val extracted = NaturalEntityExtractor.extract(text)
        // This check precedes the person/event test, so a query with time, action and need words
        // goes cross-source even when it names a person, and its entity list may be empty.
        if (range != null && isCompoundPreparationQuery(text)) {
            return NaturalQueryPlan.CrossSourceQuery(
                timeRange = range,
                entities = extracted?.entities.orEmpty(),
                originalQuery = text
            )
        }
        if (extracted != null && extracted.entities.any { it is QueryEntity.Person || it is QueryEntity.Event }) {
            // TimelineQuery is the only plan here built with a possibly null range.
            return NaturalQueryPlan.TimelineQuery(range, extracted.entities, originalQuery = text)
        }
        if (range != null && extracted != null && extracted.entities.isNotEmpty()) {
            return NaturalQueryPlan.CrossSourceQuery(range, extracted.entities, originalQuery = text)
        }
        return NaturalQueryPlan.Unknown(originalQuery = text)
    }

    private fun isAvailabilityIntent(text: String): Boolean {
        return ("\u6709\u7a7a" in text) ||
            ("\u4ec0\u4e48\u65f6\u5019\u6709\u7a7a" in text) ||
            ("\u5565\u65f6\u5019\u6709\u7a7a" in text) ||
            ("\u51e0\u65f6\u7a7a" in text)
    }

    private fun isLocationIntent(text: String): Boolean {
        // 常用口语变体：在哪 / 在哪儿 / 在哪里 / 放哪 / 放哪里 / 搁哪里，
        // 以"呢"/"儿"结尾的口语问法也算。
        return ("\u5728\u54ea" in text) ||
            ("\u5728\u54ea\u513f" in text) ||
            ("\u5728\u54ea\u91cc" in text) ||
            ("\u653e\u54ea" in text) ||
            ("\u653e\u54ea\u91cc" in text) ||
            ("\u6401\u54ea\u91cc" in text) ||
            text.endsWith("\u5462") ||
            text.endsWith("\u513f")
    }

    private fun isScheduleIntent(text: String): Boolean {
        return "\u5b89\u6392" in text || "\u63d0\u9192" in text ||
            "\u6709\u4ec0\u4e48\u4e8b" in text ||
            "\u6709\u4f55\u5b89\u6392" in text ||
            "\u6709\u4ec0\u4e48\u5b89\u6392" in text ||
            "\u6709\u5565\u5b89\u6392" in text ||
            "\u6709\u4ec0\u4e48" in text ||
            "\u6709\u4f55\u4e8b" in text
    }

    /**
     * The input is already trimmed, so any extra inner character makes these exact comparisons
     * fail.
     */
    private fun isBareDayQuestion(text: String): Boolean {
        return text == "\u4eca\u5929\u5462" || text == "\u660e\u5929\u5462" || text == "\u540e\u5929\u5462" ||
            text == "\u4eca\u5929" || text == "\u660e\u5929" || text == "\u540e\u5929" ||
            text == "\u672c\u5468\u5462" || text == "\u4e0b\u5468\u5462"
    }

    private fun isCompoundPreparationQuery(text: String): Boolean {
        val hasTime = "\u4e0b\u5468" in text || "\u672c\u5468" in text || "\u4e0b\u4e2a\u6708" in text ||
            "\u8fd9\u5468" in text || "\u4e0b\u5468" in text || "\u660e\u5929" in text
        val hasAct = "\u53bb" in text || "\u505a" in text || "\u51c6\u5907" in text
        val hasNeed = "\u9700\u8981" in text || "\u51c6\u5907\u4ec0\u4e48" in text || "\u54ea\u4e9b" in text
        // All three word groups must be present; one hit in each suffices.
        return hasTime && hasAct && hasNeed
    }
}
