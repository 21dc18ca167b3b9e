/*
 * Turns a query plan and the records found for it into the reply text shown to the user, written
 * in Chinese. The public compose method picks a composer by the plan's type, while
 * composeAvailability is called on its own with a per-day availability result. Composers that take
 * hits cap how many they list and report how many they left out; the fact, checklist, cross-source
 * and unknown replies use only the plan. Every reply ends with BOUNDARY_NOTICE, which says the
 * answer covers only data already saved in the app, so no composer relies on records kept
 * elsewhere.
 */
package com.evtanor.lifesecretary.query

/**
 * Composes user-visible answer strings for natural language queries.
 */
object NaturalQueryAnswerComposer {
    private const val BOUNDARY_NOTICE = "（只基于 Life Secretary 已保存的数据，不含未录入的微信 / 日历 / 人工事项。）"

    /**
     * Has no else branch, so each plan subtype needs its own case here for this to compile; the
     * composers for fact, checklist, cross-source and unknown plans ignore the hits.
     */
    fun compose(plan: NaturalQueryPlan, hits: List<ReminderHit>, originalQuery: String): String {
        return when (plan) {
            is NaturalQueryPlan.ScheduleSummary -> composeSchedule(plan, hits)
            is NaturalQueryPlan.Availability -> composeAvailabilityFromHits(plan, hits)
            is NaturalQueryPlan.LocateItem -> composeLocateItem(plan, hits)
            is NaturalQueryPlan.LocatePerson -> composeLocatePerson(plan, hits)
            is NaturalQueryPlan.TimelineQuery -> composeTimeline(plan, hits)
            is NaturalQueryPlan.CrossSourceQuery ->
                composeCrossSource(plan)
            is NaturalQueryPlan.FactQuery -> composeFact(plan)
            is NaturalQueryPlan.ChecklistQuery -> composeChecklist(plan)
            is NaturalQueryPlan.Unknown ->
                composeUnknown(plan)
        }
    }

    /**
     * Composes a per-day availability overview from an [AvailabilityHit].
     */
    fun composeAvailability(plan: NaturalQueryPlan.Availability, hit: AvailabilityHit): String {
        val sb = StringBuilder()
        sb.appendLine("空闲查询（${plan.originalQuery}）")
        sb.appendLine("${hit.rangeLabel} · ${hit.slotLabel}")
        // With no free segments the whole day-by-day section, header included, is left out.
        if (hit.freeSegments.isNotEmpty()) {
            sb.appendLine()
            sb.appendLine("日程安排:")
            // The reasoner hands the days over in date order.
            hit.freeSegments.forEach { (label, segments) ->
                if (segments.isEmpty()) {
                    sb.appendLine("- $label: 全天有安排，请查看具体占用。")
                } else {
                    // A busy entry belongs to this day only when its detail text begins with the
                    // day label, so the two must be formatted alike.
                    val dayBusy = hit.busyEntries.filter { it.detail.startsWith(label) }
                    sb.append("- $label: ")
                    sb.appendLine(composeDayNarrative(label, dayBusy, segments))
                }
            }
        }
        // The no-reminders line needs all three lists to be empty, so a range with only free days
        // does not get it.
        if (hit.busyEntries.isEmpty() && hit.freeDayLabels.isEmpty() && hit.conflictDayLabels.isEmpty()) {
            sb.appendLine("按已记录数据，此区间暂无提醒安排。")
        }
        sb.appendLine()
        sb.append(BOUNDARY_NOTICE)
        return sb.toString()
    }

    /**
     * Builds a time-walk narrative followed by advice for a day with reminders.
     */
    private fun composeDayNarrative(
        dayLabel: String,
        dayBusy: List<ReminderHit>,
        segments: List<Pair<Long, Long>>
    ): String {
        // Walks through the day timeline (at most 10 blocks shown), advice at the end.
        // Gap-aware: free segments that overlap busy hits are split around them.
        data class Chunk(val startMs: Long, val endMs: Long, val isBusy: Boolean, val title: String)
        // Example: one free segment 09:00–18:00 and a reminder at 10:00 give three chunks,
        // rendered as "09:00到10:00有空，10:00 <title>，10:01到18:00有空。请合理安排时间。".
        val chunks = mutableListOf<Chunk>()
        var cursor = segments.firstOrNull()?.first ?: 0L
        val end = segments.lastOrNull()?.second ?: 0L
        // A hit without a reminder gets trigger 0 and sorts first.
        val sorted = dayBusy.sortedBy { reminderHitToTrigger(it) }
        for (rem in sorted) {
            val trigger = reminderHitToTrigger(rem)
            // Free silence before this busy block (portion inside selected free segments)
            for ((segStart, segEnd) in segments) {
                // A segment is used if it starts before the trigger and ends after the cursor, so a
                // segment that began before the cursor gives its rest up to the trigger.
                if (segStart < trigger && segEnd > cursor) {
                    val gapEnd = minOf(segEnd, trigger)
                    if (gapEnd > cursor) {
                        chunks.add(Chunk(cursor, gapEnd, false, ""))
                        cursor = gapEnd
                    }
                }
            }
            // Busy block
            chunks.add(Chunk(trigger, trigger + 60_000L, true, rem.title))
            cursor = trigger + 60_000L
        }
        // Fill remaining free time at the end of each selected segment
        for ((_, segEnd) in segments) {
            // Adds each remaining segment that ends after the last busy block, from the cursor to
            // the segment's end.
            if (segEnd > cursor) {
                chunks.add(Chunk(cursor, segEnd, false, ""))
                cursor = segEnd
            }
        }
        // Only reached when there are no reminders and no segment ends after the first segment's
        // start.
        if (chunks.isEmpty()) return "全天有安排，请合理安排时间。"
        return buildString {
            // At most 10 chunks are printed; an ellipsis marks that more were cut.
            chunks.take(10).forEachIndexed { i, c ->
                if (i > 0) append("，")
                val hm = hmFormat(c.startMs)
                if (c.isBusy) {
                    append("$hm ${c.title}")
                } else {
                    // A segment that closes at the next midnight ends at 24:00, not 00:00.
                    val endHm = if (c.endMs > c.startMs && hmFormat(c.endMs) == "00:00") "24:00" else hmFormat(c.endMs)
                    append("${hm}到${endHm}有空")
                }
            }
            if (chunks.size > 10) append("…")
            append("。请合理安排时间。")
        }
    }

    /**
     * Null reminders map to 0, which is 08:00 when formatted in Shanghai time.
     */
    private fun reminderHitToTrigger(hit: ReminderHit): Long = hit.reminder?.triggerAt ?: 0L

    /**
     * Builds a new formatter for each call; times are shown in Shanghai time whatever the device
     * time zone.
     */
    private fun hmFormat(ms: Long): String {
        val fmt = java.text.SimpleDateFormat("HH:mm", java.util.Locale.CHINA).apply {
            timeZone = java.util.TimeZone.getTimeZone("Asia/Shanghai")
        }
        return fmt.format(java.util.Date(ms))
    }

    private fun hmFor(ms: Long, hit: AvailabilityHit): String = hmFormat(ms)

    private fun composeSchedule(plan: NaturalQueryPlan.ScheduleSummary, hits: List<ReminderHit>): String {
        // The first matching keyword wins, so a query containing both "今天" and "本周" is labelled as
        // today.
        val label = when {
            plan.originalQuery.contains("今天") || plan.originalQuery.contains("今日") -> "今天安排"
            plan.originalQuery.contains("本周") || plan.originalQuery.contains("这周") -> "本周安排"
            plan.originalQuery.contains("下周") ||
                plan.originalQuery.contains("下礼拜") ||
                plan.originalQuery.contains("下星期") -> "下周安排"
            plan.originalQuery.contains("本月") || plan.originalQuery.contains("这个月") -> "本月安排"
            else -> "提醒安排"
        }
        if (hits.isEmpty()) {
            // The empty reply still carries the label so the user sees which range was searched.
            return "${label}：\n- 没有找到相关提醒。\n\n$BOUNDARY_NOTICE".trim()
        }
        val ranked = NaturalQueryRanker.rankSchedule(hits)
        // Ranking happens before collapsing, so only repeats the ranker places next to each other
        // are merged.
        val deduped = collapseConsecutiveTitleDuplicates(ranked)
        val sb = StringBuilder()
        sb.appendLine("${label}：")
        deduped.take(8).forEach { row ->
            sb.append("- ${row.detail}  ${row.title}")
            if (row.repeatCount > 1) sb.append("（×${row.repeatCount}）")
            sb.appendLine()
        }
        // Counts the hits behind the hidden rows, not the rows: two hidden rows of ×3 and ×1 give
        // "还有 4 条".
        val overflow = deduped.drop(8).sumOf { it.repeatCount }
        if (overflow > 0) {
            sb.appendLine("- 还有 $overflow 条未展开。")
        }
        sb.appendLine()
        sb.append(BOUNDARY_NOTICE)
        return sb.toString()
    }

    private data class CollapsedScheduleRow(val detail: String, val title: String, val repeatCount: Int)

    /**
     * Merges only neighbouring hits with equal title and detail: A, A, B, A become A×2, B, A, with
     * both counts starting at 1.
     */
    private fun collapseConsecutiveTitleDuplicates(ranked: List<ReminderHit>): List<CollapsedScheduleRow> {
        if (ranked.isEmpty()) return emptyList()
        val out = ArrayList<CollapsedScheduleRow>()
        for (h in ranked) {
            val last = out.lastOrNull()
            if (last != null && last.title == h.title && last.detail == h.detail) {
                out[out.lastIndex] = last.copy(repeatCount = last.repeatCount + 1)
            } else {
                out.add(CollapsedScheduleRow(h.detail, h.title, 1))
            }
        }
        return out
    }

    private fun composeAvailabilityFromHits(plan: NaturalQueryPlan.Availability, hits: List<ReminderHit>): String {
        if (hits.isEmpty()) {
            return "暂无 ${plan.originalQuery} 的空闲数据。\n\n$BOUNDARY_NOTICE"
        }
        // The first hit's detail is the headline; at most five more follow, and hits past the
        // sixth are dropped without a count.
        val primary = hits.first()
        val sb = StringBuilder()
        sb.appendLine("空闲查询（${plan.originalQuery}）")
        sb.appendLine(primary.detail)
        hits.drop(1).take(5).forEach { sb.appendLine("- ${it.detail}") }
        sb.appendLine()
        sb.append(BOUNDARY_NOTICE)
        return sb.toString()
    }

    private fun composeLocateItem(plan: NaturalQueryPlan.LocateItem, hits: List<ReminderHit>): String {
        // The primary location is the top-ranked hit, so an empty ranking gives the not-found
        // reply even when hits were passed in.
        val ranked = NaturalQueryRanker.rankLocateItem(plan.entity.canonical, hits)
        if (ranked.isEmpty()) {
            return "没找到 \"${plan.entity.canonical}\" 的位置记录。\n\n$BOUNDARY_NOTICE"
        }
        val primary = ranked.first()
        val rest = ranked.drop(1)
        val sb = StringBuilder()
        sb.appendLine("\"${plan.entity.canonical}\" 位置：${primary.detail}")
        if (rest.isNotEmpty()) {
            sb.appendLine(
                if (rest.size == 1) "另外还有 1 条相关记录。" else "另外还有 ${rest.size} 条相关记录。"
            )
            // Example: five ranked hits give the primary line, "另外还有 4 条相关记录。", three listed hits
            // and "还有 1 条相关记录未展开。".
            rest.take(3).forEach { hit ->
                sb.append("- ")
                sb.append(
                    when (hit.source) {
                        HitSource.REMINDER, HitSource.CHECKLIST -> "提醒："
                        HitSource.MEMORY -> "记忆："
                        HitSource.LOCATION_FACT -> "位置事实："
                        HitSource.LOCATION_MEMORY -> "位置："
                        HitSource.PLAIN_TEXT -> "文本："
                    }
                )
                sb.append(hit.title)
                // Detail is added in parentheses only when it says something beyond the title.
                if (hit.detail.isNotBlank() && hit.detail != hit.title) {
                    sb.append("（${hit.detail}）")
                }
                sb.appendLine()
            }
            val more = rest.size - 3
            if (more > 0) {
                sb.appendLine("- 还有 $more 条相关记录未展开。")
            }
        }
        sb.appendLine()
        sb.append(BOUNDARY_NOTICE)
        return sb.toString()
    }

    private fun composeLocatePerson(plan: NaturalQueryPlan.LocatePerson, hits: List<ReminderHit>): String {
        if (hits.isEmpty()) {
            return "没找到 \"${plan.entity.canonical}\" 的相关记忆。\n\n$BOUNDARY_NOTICE"
        }
        val sb = StringBuilder()
        sb.appendLine("与 \"${plan.entity.canonical}\" 相关记录：")
        // Lists only titles, at most five, with no count of the rest.
        hits.take(5).forEach { hit ->
            sb.appendLine("- ${hit.title}")
        }
        sb.appendLine()
        sb.append(BOUNDARY_NOTICE)
        return sb.toString()
    }

    private fun composeTimeline(plan: NaturalQueryPlan.TimelineQuery, hits: List<ReminderHit>): String {
        if (hits.isEmpty()) {
            return "没找到与 \"${plan.originalQuery}\" 相关的时间线记录。\n\n$BOUNDARY_NOTICE"
        }
        val sb = StringBuilder()
        sb.appendLine("时间线（${plan.originalQuery}）")
        val seen = mutableSetOf<String>()
        hits.take(8).forEach { hit ->
            val dateStr = hit.memory?.happenedAt?.let { formatDate(it) } ?: hit.reminder?.triggerAt?.let { formatDate(it) } ?: ""
            val labelKey = "$dateStr|${hit.title}"
            // Duplicates are judged by date plus title, so the same title on two dates prints
            // twice.
            if (seen.add(labelKey)) {
                val line = if (hit.detail.isNotBlank() && hit.detail != hit.title) {
                    hit.detail
                } else {
                    hit.title
                }
                sb.appendLine("- $dateStr  $line")
            }
        }
        // Example: ten hits whose first eight hold two duplicates give six lines and "还有 4 条未展开。",
        // counting both the skipped duplicates and the hits past the eighth.
        val over = hits.size - seen.size.coerceAtMost(8)
        if (over > 0) sb.appendLine("- 还有 $over 条未展开。")
        sb.appendLine()
        sb.append(BOUNDARY_NOTICE)
        return sb.toString()
    }

    /**
     * Formats calendar dates in Shanghai time, matching the clock times from hmFormat.
     */
    private fun formatDate(ms: Long): String {
        val fmt = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA).apply {
            timeZone = java.util.TimeZone.getTimeZone("Asia/Shanghai")
        }
        return fmt.format(java.util.Date(ms))
    }

    /**
     * Returns a fixed message saying reminders and life memories were searched; the plan's content
     * does not change it.
     */
    private fun composeCrossSource(plan: NaturalQueryPlan.CrossSourceQuery): String = buildString {
        appendLine("这个问题我没法单凭本地数据回答——需要综合多源数据。")
        appendLine("（已查询: 提醒、生活记忆）")
        appendLine("（未直接命中关键事实，留待 R9-C MainActivity 接入真实后台时跨源补充。）")
        appendLine()
        append(BOUNDARY_NOTICE)
    }

    /**
     * Only echoes the query as being looked up; no fact data is included.
     */
    private fun composeFact(plan: NaturalQueryPlan.FactQuery): String {
        val sb = StringBuilder()
        sb.appendLine("正在查询 ${plan.originalQuery} 的生活事实。")
        sb.appendLine()
        sb.append(BOUNDARY_NOTICE)
        return sb.toString()
    }

    /**
     * Like composeFact, this echoes the query and includes no checklist entries.
     */
    private fun composeChecklist(plan: NaturalQueryPlan.ChecklistQuery): String {
        val sb = StringBuilder()
        sb.appendLine("正在查询 ${plan.originalQuery} 的清单条目。")
        sb.appendLine()
        sb.append(BOUNDARY_NOTICE)
        return sb.toString()
    }

    private fun composeUnknown(plan: NaturalQueryPlan.Unknown): String {
        // An empty or whitespace-only query asks the user to repeat rather than showing the
        // uncertain-meaning reply.
        if (plan.originalQuery.isBlank()) {
            return "我没听到你的问题，请再说一次。\n\n$BOUNDARY_NOTICE"
        }
        val sb = StringBuilder()
        // Low-confidence interpretation prompt.
        sb.appendLine("不好意思，我不太确定你说的 \"${plan.originalQuery}\" 想问什么。")
        sb.appendLine("试着换一句更具体的描述（例如加上时间或人物）。")
        sb.appendLine()
        sb.append(BOUNDARY_NOTICE)
        return sb.toString()
    }
}
