package com.evtanor.lifesecretary.query

import java.util.TimeZone

/**
 * [NaturalQueryRanker] -- rank + dedupe hits for the natural-query plans.
 *
 *  - [rankLocateItem]: location evidence first, then score DESC, then time DESC
 *  - [rankSchedule]: cross-source dedupe + chronological ASC (untimed hits last)
 *  - [rankTimeline]: cross-source dedupe + time DESC
 */
object NaturalQueryRanker {

    /** Source priority for [rankLocateItem]; lower sorts first, unknown sources get 99. */
    private val LOCATE_PRIORITY: Map<HitSource, Int> = mapOf(
        HitSource.LOCATION_MEMORY to 0,
        HitSource.LOCATION_FACT to 1,
        HitSource.CHECKLIST to 2,
        HitSource.REMINDER to 3,
        HitSource.MEMORY to 4,
        HitSource.PLAIN_TEXT to 5
    )

    fun rankLocateItem(query: String, hits: List<ReminderHit>): List<ReminderHit> {
        if (hits.isEmpty()) return emptyList()
        // No cross-source collapse, so each source keeps its own entry and LOCATE_PRIORITY can
        // rank them.
        val deduped = dedupe(hits, collapseAcrossSources = false)
        return deduped.sortedWith(
            compareBy<ReminderHit> { LOCATE_PRIORITY[it.source] ?: 99 }
                .thenByDescending { it.score }
                .thenByDescending { it.sortTime() }
        )
    }

    fun rankSchedule(hits: List<ReminderHit>): List<ReminderHit> {
        // 同一事项可能同时以 REMINDER 和 MEMORY 两种来源出现，
        // 按标题 + 日期跨源折叠，避免日程摘要里出现重复条目。
        return dedupe(hits, collapseAcrossSources = true).sortedWith(
            compareBy<ReminderHit, Long?>(nullsLast()) { it.sortTimeOrNull() }
        )
    }

    fun rankTimeline(hits: List<ReminderHit>): List<ReminderHit> {
        // Untimed hits sort as 0L and so land after every hit with a positive time.
        return dedupe(hits, collapseAcrossSources = true).sortedByDescending { it.sortTime() }
    }

    /**
     * 精确去重 + 同源同标题去重，可选地再按
     * `(normalisedTitle, dayBucket)` 跨源折叠。
     *
     * 每一步遇到相同键时保留 score 较高的那条（相同则保留先出现的）。
     */
    private fun dedupe(
        hits: List<ReminderHit>,
        collapseAcrossSources: Boolean
    ): List<ReminderHit> {
        // Exact dedupe pass (always applied)
        val exactDeduped = hits.fold(LinkedHashMap<String, ReminderHit>()) { acc, h ->
            val key = exactKey(h)
            val existing = acc[key]
            // Strict > keeps the first-seen hit on equal scores; LinkedHashMap keeps keys in
            // first-seen order.
            acc[key] = if (existing == null || h.score > existing.score) h else existing
            acc
        }.values.toList()

        // Same source + title dedupe
        val sourceDeduped = exactDeduped.fold(LinkedHashMap<String, ReminderHit>()) { acc, h ->
            val key = sourceKey(h)
            val existing = acc[key]
            acc[key] = if (existing == null || h.score > existing.score) h else existing
            acc
        }.values.toList()

        if (!collapseAcrossSources) return sourceDeduped

        // 跨源折叠：规范化标题 + Asia/Shanghai 下的 yyyy-MM-dd 日期作为键，
        // 同一天同一标题的不同来源只保留一条。
        val titleDeduped = sourceDeduped.fold(LinkedHashMap<String, ReminderHit>()) { acc, h ->
            val key = "${normalisedTitleKey(h)}::${dayBucket(h)}"
            val existing = acc[key]
            acc[key] = if (existing == null || h.score > existing.score) h else existing
            acc
        }.values.toList()
        return titleDeduped
    }

    /**
     * Calendar day (yyyy-MM-dd in Asia/Shanghai) of the hit's time, or a
     * detail-based bucket when the hit has no time.
     */
    private fun dayBucket(h: ReminderHit): String {
        val t = h.sortTimeOrNull()
        if (t != null) {
            // The zone is fixed here and does not follow the tz given to the planner.
            val cal = java.util.Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"))
            cal.timeInMillis = t
            // Calendar.MONTH is zero-based, so month 0 formats as "01".
            return "%04d-%02d-%02d".format(
                cal[java.util.Calendar.YEAR],
                cal[java.util.Calendar.MONTH] + 1,
                cal[java.util.Calendar.DAY_OF_MONTH]
            )
        }
        // No timestamp: fall back to a detail-based bucket.
        return "detail::${h.detail.trim()}"
    }

    private fun exactKey(h: ReminderHit): String = "${h.title.trim()}::${h.detail.trim()}"
    /**
     * Detail is left out, so same-source hits with equal titles but different details collapse to
     * the highest score. Memory hits are titled by the entity they mention, so each memory keeps
     * its own key.
     */
    private fun sourceKey(h: ReminderHit): String = "${h.source.name}::${h.title.trim()}::${h.memory?.id.orEmpty()}"

    /**
     * Normalised title key for the cross-source title-collapse pass.
     *
     * Steps:
     *   1. trim outer whitespace
     *   2. drop trailing punctuation and whitespace (\u3002 \uff01 ! ? \uff1f space newline)
     *   3. strip known debug prefixes: `test_just_rang_` (+ an optional leading
     *      8-digit number after it), `test_just_rang`, `[debug]`, `e2e_`
     *
     * The strip is a single pass, so everything after the prefix is preserved,
     * e.g. "test_just_rang_internal team review" becomes "internal team review".
     */
    private fun normalisedTitleKey(h: ReminderHit): String {
        // Trailing punctuation is removed before the prefix strip, so titles differing only in
        // final marks share a key.
        val raw = h.title.trim().trimEnd('\u3002', '\uff01', '!', '?', '\uff1f', ' ', '\n')
        return stripTitlePrefix(raw)
    }

    /** Single-pass strip of known debug title prefixes. */
    internal fun stripTitlePrefix(title: String): String {
        if (title.isEmpty()) return title
        var rest = title
        when {
            rest.startsWith("test_just_rang_") -> {
                rest = rest.removePrefix("test_just_rang_")
                // optional 8-digit numeric prefix
                if (rest.length >= 8 && rest.substring(0, 8).all { it.isDigit() }) {
                    rest = rest.substring(8)
                    if (rest.isEmpty()) rest = ""
                }
            }
            // Must follow the underscore variant, or that prefix would leave a leading "_" behind.
            rest.startsWith("test_just_rang") -> {
                rest = rest.removePrefix("test_just_rang")
            }
            rest.startsWith("[debug]") -> rest = rest.removePrefix("[debug]")
            rest.startsWith("e2e_") -> rest = rest.removePrefix("e2e_")
            else -> Unit
        }
        // Also strip leading whitespace left behind after a removed prefix.
        return rest.trimStart()
    }

    private fun ReminderHit.sortTime(): Long = sortTimeOrNull() ?: 0L

    private fun ReminderHit.sortTimeOrNull(): Long? = when {
        // A reminder's trigger time wins over a memory's time when both are present.
        reminder != null -> reminder.triggerAt
        memory != null -> memory.happenedAt
        else -> null
    }
}
