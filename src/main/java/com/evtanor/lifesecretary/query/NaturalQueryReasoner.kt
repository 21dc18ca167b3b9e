/*
 * Answers a parsed natural-language query plan using the reminders and life memories in a
 * ReasonerContext, and returns hits, an availability payload or NoHits. reason picks a handler by
 * plan type. The schedule, item, person and timeline handlers filter the context lists, wrap
 * matches as ReminderHit and hand them to NaturalQueryRanker. The availability handler first
 * expands repeating reminders into dated occurrences and groups the ones inside the requested hour
 * slot by local day. From those groups it derives busy days, conflict entries and free gaps. Day
 * boundaries, hours and labels are all computed in the context's time zone.
 */
package com.evtanor.lifesecretary.query

import com.evtanor.lifesecretary.domain.LifeMemory
import com.evtanor.lifesecretary.domain.Reminder
import com.evtanor.lifesecretary.ui.CrossSourceQueryPolicy
import com.evtanor.lifesecretary.ui.LifeMemorySearchPolicy
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * 推理层：根据 [NaturalQueryPlan] + [ReasonerContext] 产出 [ReasonerResult]。
 *
 * 这一层**复用现有 Policy**（[LifeMemorySearchPolicy]、[CrossSourceQueryPolicy]），不重写搜索/排序
 * 逻辑；日程窗口直接取 plan 的 timeRange。
 */
object NaturalQueryReasoner {

    /**
     * Fact, cross-source and checklist plans return Hits with an empty list rather than NoHits, so
     * a caller can tell them apart from an Unknown plan; this reasoner produces no entries for
     * them.
     */
    fun reason(plan: NaturalQueryPlan, ctx: ReasonerContext): ReasonerResult = when (plan) {
        is NaturalQueryPlan.ScheduleSummary -> reasonSchedule(plan, ctx)
        is NaturalQueryPlan.Availability -> reasonAvailability(plan, ctx)
        is NaturalQueryPlan.LocateItem -> reasonLocateItem(plan, ctx)
        is NaturalQueryPlan.LocatePerson -> reasonLocatePerson(plan, ctx)
        is NaturalQueryPlan.TimelineQuery -> reasonTimeline(plan, ctx)
        is NaturalQueryPlan.FactQuery -> ReasonerResult.Hits(emptyList())
        is NaturalQueryPlan.CrossSourceQuery -> ReasonerResult.Hits(emptyList())
        is NaturalQueryPlan.ChecklistQuery -> ReasonerResult.Hits(emptyList())
        is NaturalQueryPlan.Unknown -> ReasonerResult.NoHits
    }

    /**
     * 检查窗口内的日程安排，窗口取自 plan 的 timeRange（半开区间）。
     */
    private fun reasonSchedule(
        plan: NaturalQueryPlan.ScheduleSummary,
        ctx: ReasonerContext,
    ): ReasonerResult {
        // The window is half-open, so a reminder at exactly endMillis belongs to the next window.
        // Only each reminder's stored triggerAt is tested; repeat rules are not expanded here,
        // unlike the availability path.
        val matched = ctx.reminders
            .filter { it.triggerAt >= plan.timeRange.startMillis && it.triggerAt < plan.timeRange.endMillis }
            .sortedBy { it.triggerAt }
        if (matched.isEmpty()) return ReasonerResult.NoHits
        // Formatting in ctx.tz makes the shown time agree with the window boundaries, which are
        // epoch millis read in that same zone.
        val fmt = SimpleDateFormat("M月d日 HH:mm", Locale.CHINA).apply { timeZone = ctx.tz }
        val hits = matched.map { r ->
            ReminderHit(
                source = HitSource.REMINDER,
                score = 100,
                title = r.title,
                detail = fmt.format(Date(r.triggerAt)),
                reminder = r,
            )
        }
        // Every schedule hit gets the same score of 100, so the final order comes from
        // rankSchedule rather than from the score.
        return ReasonerResult.Hits(NaturalQueryRanker.rankSchedule(hits))
    }

    // === Availability（某时段内的空闲） ===

    /**
     * 给定 窗口时间 + 时段（上午/下午/晚上 或 9-11 点），扫描 [ReasonerContext.reminders]，
     * 把重复提醒展开到具体实例（覆盖 WEEKLY/DAILY/NONE），命中时段内的
     * 实例算作**占用**，其余天为**可预约**。
     */
    private fun reasonAvailability(
        plan: NaturalQueryPlan.Availability,
        ctx: ReasonerContext,
    ): ReasonerResult {
        val range = plan.timeRange
        val slot = plan.timeSlot
        // The timeline only knows days with at least one in-slot occurrence; days without any are
        // absent from both busyDayMs and freeSegments.
        val timeline = buildAvailabilityTimeline(
            reminders = ctx.reminders,
            rangeStartMs = range.startMillis,
            rangeEndMs = range.endMillis,
            slotStartHour = slot.startHour,
            slotEndHour = slot.endHour,
            tz = ctx.tz,
        )
        val busyDayMs = timeline.busyDayMs
        val busyEntries = timeline.busyEntries
        val freeSegments = timeline.freeSegments

        val dateFmt = SimpleDateFormat("M月d日 E", Locale.CHINA).apply { timeZone = ctx.tz }
        val freeDays = mutableListOf<String>()
        val conflictDays = mutableListOf<String>()

        // 遍历窗口内今天及以后的每一天
        val nowCal = Calendar.getInstance(ctx.tz).apply { timeInMillis = ctx.nowMillis }
        // dayMs here and the keys of busyDayMs both come from startOfLocalDay in the same zone, so
        // set membership matches by local midnight. Days before today are dropped by
        // enumerateDaysInWindow and appear in neither list.
        enumerateDaysInWindow(range.startMillis, range.endMillis, ctx.tz, nowCal).forEach { dayMs ->
            val label = dateFmt.format(Date(dayMs))
            val busy = busyDayMs.contains(dayMs)
            if (busy) conflictDays += label else freeDays += label
        }

        // 没有冲突的空闲日：整个时段都记为一个空闲段
        val freeDaysWithFullDay = freeDays.toSet()
        // This second pass over the same days gives each conflict-free day one segment that spans
        // the whole slot, e.g. slot 14–18 becomes 14:00–18:00 on that date. Busy days already
        // received their gap list from the timeline.
        enumerateDaysInWindow(range.startMillis, range.endMillis, ctx.tz, nowCal).forEach { dayMs ->
            val label = dateFmt.format(Date(dayMs))
            if (label in freeDaysWithFullDay && label !in freeSegments) {
                // The cast a few lines below succeeds because buildAvailabilityTimeline stores a
                // HashMap; the AvailabilityTimeline field only exposes it as a read-only Map.
                val cal = Calendar.getInstance(ctx.tz).apply { timeInMillis = dayMs }
                // Setting HOUR_OF_DAY on a midnight calendar leaves the minutes at zero. With the
                // default lenient Calendar, an endHour of 24 rolls over to the next day's
                // midnight.
                val s = (cal.clone() as Calendar).apply { set(Calendar.HOUR_OF_DAY, slot.startHour) }.timeInMillis
                val e = (cal.clone() as Calendar).apply { set(Calendar.HOUR_OF_DAY, slot.endHour) }.timeInMillis
                (freeSegments as MutableMap<String, MutableList<Pair<Long, Long>>>)
                    .put(label, mutableListOf(s to e))
            }
        }

        // Both ends are printed as yyyy-MM-dd in ctx.tz; the end value is the exclusive endMillis.
        val windowLabel = "(${formatDate(range.startMillis, ctx.tz)} ~ ${formatDate(range.endMillis, ctx.tz)})"
        val slotLabel = slotLabelFor(slot.startHour, slot.endHour)
        return ReasonerResult.AvailabilityPayload(
            AvailabilityHit(
                rangeLabel = windowLabel,
                slotLabel = slotLabel,
                freeDayLabels = freeDays,
                conflictDayLabels = conflictDays,
                originalQuery = plan.originalQuery,
                busyEntries = busyEntries,
                // Rebuilt in day order from the window, so the answer lists the days by date.
                freeSegments = generateSequence(startOfLocalDay(range.startMillis, ctx.tz)) { it + DAY_MS }
                    .takeWhile { it < range.endMillis }.map { dateFmt.format(Date(it)) }
                    .filter { it in freeSegments }.associateWith { freeSegments.getValue(it) },
            )
        )
    }

    /**
     * 展开提醒到【给定窗口 ∩ 时段】内的具体实例，聚合为：
     *   - busyDayMs：哪些天 busy
     *   - busyEntries：每条冲突实例一行
     *   - freeSegments：每个 busy 日 slot 内**所有实例之间的空档**，供"9-11 点"型槽子查询精确到段
     */
    private fun buildAvailabilityTimeline(
        reminders: List<Reminder>,
        rangeStartMs: Long,
        rangeEndMs: Long,
        slotStartHour: Int,
        slotEndHour: Int,
        tz: TimeZone,
    ): AvailabilityTimeline {
        // This day label uses the same pattern and zone as dateFmt in reasonAvailability, so the
        // freeSegments keys match the labels built there.
        val dayFmt = SimpleDateFormat("M月d日 E", Locale.CHINA).apply { timeZone = tz }
        val hmFmt = SimpleDateFormat("HH:mm", Locale.CHINA).apply { timeZone = tz }
        val byDay = HashMap<Long, MutableList<Pair<Long, Reminder>>>()
        for (r in reminders) {
            val occurrences = expandOccurrences(r, rangeStartMs, rangeEndMs, tz)
            for (t in occurrences) {
                // Occurrences are checked again against the half-open window before they are
                // bucketed.
                if (t < rangeStartMs || t >= rangeEndMs) continue
                val c = Calendar.getInstance(tz).apply { timeInMillis = t }
                val h = c.get(Calendar.HOUR_OF_DAY)
                // Only the hour is compared, so a 9–11 slot accepts 9:00 through 10:59 and rejects
                // 11:00.
                if (h in slotStartHour until slotEndHour) {
                    // Occurrences are grouped by local midnight, and each one keeps its own time
                    // paired with its reminder.
                    byDay.getOrPut(startOfLocalDay(t, tz)) { mutableListOf() } += (t to r)
                }
            }
        }

        val busyDayMs = mutableSetOf<Long>()
        val busyEntries = mutableListOf<ReminderHit>()
        val freeSegments = HashMap<String, MutableList<Pair<Long, Long>>>()
        for ((dayMs, list) in byDay) {
            busyDayMs += dayMs
            val dayLabel = dayFmt.format(Date(dayMs))
            // Entries within a day are listed chronologically, while the days themselves come in
            // HashMap iteration order.
            list.sortedBy { it.first }.forEach { (t, r) ->
                busyEntries += ReminderHit(
                    source = HitSource.REMINDER,
                    score = 100,
                    title = r.title,
                    detail = "${dayLabel} ${hmFmt.format(Date(t))}",
                    // The entry carries this day's occurrence, so it is placed at that time.
                    reminder = r.copy(triggerAt = t),
                )
            }
            // 该日 slot 内空闲小段：slot 起止时间戳 ∩ 各冲突点 → 把空洞反推出来
            val c = Calendar.getInstance(tz).apply { timeInMillis = dayMs }
            val slotStartMs = (c.clone() as Calendar).apply { set(Calendar.HOUR_OF_DAY, slotStartHour) }.timeInMillis
            val slotEndMs = (c.clone() as Calendar).apply { set(Calendar.HOUR_OF_DAY, slotEndHour) }.timeInMillis
            val freeInDay = mutableListOf<Pair<Long, Long>>()
            // Each occurrence is treated as taking one minute: the cursor jumps to t plus 60 s,
            // and a gap opens only where the next occurrence is later. Slot 9–11 with occurrences
            // at 9:30 and 10:00 gives [9:00, 9:30), [9:31, 10:00) and [10:01, 11:00). maxOf stops
            // the cursor from moving back when two occurrences share a minute.
            var cursor = slotStartMs
            list.sortedBy { it.first }.forEach { (t, _) ->
                if (t > cursor) freeInDay += cursor to t
                cursor = maxOf(cursor, t + 60_000L)
            }
            // This trailing gap runs up to the slot end and is left out when the last occurrence
            // falls in the slot's final minute.
            if (cursor < slotEndMs) freeInDay += cursor to slotEndMs
            freeSegments[dayLabel] = freeInDay
        }
        return AvailabilityTimeline(busyDayMs, busyEntries, freeSegments)
    }

    /** 把 reminder 展开成 [rangeStart, rangeEnd) 内的具体触发时间列表；NONE 仅取自身。 */
    private fun expandOccurrences(r: Reminder, rangeStartMs: Long, rangeEndMs: Long, tz: TimeZone): List<Long> {
        val base = r.triggerAt
        val type = r.repeatType
        val out = mutableListOf<Long>()
        when (type) {
            "DAILY" -> {
                // DAILY expansion uses the caller's zone for time of day and day boundaries.
                val bc = Calendar.getInstance(tz).apply { timeInMillis = base }
                val targetH = bc.get(Calendar.HOUR_OF_DAY)
                val targetMin = bc.get(Calendar.MINUTE)
                // Expansion starts no earlier than the reminder's own day, so a daily reminder
                // that begins mid-window yields nothing before its first date.
                val firstDay = startOfLocalDay(base, tz)
                // rangeEndMs - 1 gives the last day inside the half-open window, so a window
                // ending exactly at midnight leaves that next day out.
                val lastDay = startOfLocalDay(rangeEndMs - 1L, tz)
                var d = maxOf(firstDay, startOfLocalDay(rangeStartMs, tz))
                while (d <= lastDay) {
                    val cal = Calendar.getInstance(tz).apply { timeInMillis = d }
                    cal.set(Calendar.HOUR_OF_DAY, targetH)
                    cal.set(Calendar.MINUTE, targetMin)
                    val ts = cal.timeInMillis
                    // When the range starts or ends mid-day, the candidate time on the first or
                    // last day can fall outside it; this filter drops it.
                    if (ts in rangeStartMs until rangeEndMs) out += ts
                    d += DAY_MS
                }
            }
            "WEEKLY" -> {
                // WEEKLY expansion also uses the caller's zone, so the weekday and time of day come
                // from that zone.
                val bc = Calendar.getInstance(tz).apply { timeInMillis = base }
                val targetH = bc.get(Calendar.HOUR_OF_DAY)
                val targetMin = bc.get(Calendar.MINUTE)
                // Only days whose weekday in tz equals the base's weekday get an occurrence. For
                // example, a Monday 08:30 base yields 08:30 on each Monday in the window from the
                // base day onward.
                val targetDow = bc.get(Calendar.DAY_OF_WEEK)
                val firstDay = startOfLocalDay(base, tz)
                val lastDay = startOfLocalDay(rangeEndMs - 1L, tz)
                var d = maxOf(firstDay, startOfLocalDay(rangeStartMs, tz))
                while (d <= lastDay) {
                    val cal = Calendar.getInstance(tz).apply { timeInMillis = d }
                    if (cal.get(Calendar.DAY_OF_WEEK) == targetDow) {
                        cal.set(Calendar.HOUR_OF_DAY, targetH)
                        cal.set(Calendar.MINUTE, targetMin)
                        val ts = cal.timeInMillis
                        if (ts in rangeStartMs until rangeEndMs) out += ts
                    }
                    d += DAY_MS
                }
            }
            "NONE", "" -> {
                // 一次性提醒：空串也当 NONE
                if (base in rangeStartMs until rangeEndMs) out += base
            }
            else -> {
                // 未知重复类型不展开
            }
        }
        // Unknown repeat types return an empty list, so those reminders never make a day busy.
        return out
    }

    /**
     * freeSegments is keyed by the "M月d日 E" day label and holds [start, end) millisecond pairs.
     */
    private data class AvailabilityTimeline(
        val busyDayMs: Set<Long>,
        val busyEntries: List<ReminderHit>,
        val freeSegments: Map<String, List<Pair<Long, Long>>>,
    )

    /** 枚举 [rangeStartMs, rangeEndMs) 范围内的每个本地日零点（毫秒），仅保留今 / 未来。 */
    private fun enumerateDaysInWindow(
        rangeStartMs: Long,
        rangeEndMs: Long,
        tz: TimeZone,
        nowCal: Calendar,
    ): List<Long> {
        val first = startOfLocalDay(rangeStartMs, tz)
        val last = startOfLocalDay(rangeEndMs - 1L, tz)
        val list = mutableListOf<Long>()
        var d = first
        while (d <= last) {
            // This value is recomputed on every pass from the same nowCal, so it stays the same
            // throughout the loop.
            val todayStart = startOfLocalDay(nowCal.timeInMillis, tz)
            // Today is kept even when part of it has already passed.
            if (d >= todayStart) list += d
            d += DAY_MS
        }
        return list
    }

    private fun slotLabelFor(startHour: Int, endHour: Int): String {
        // A start hour of 0 prints 全天 whatever the end hour is, e.g. 0–12 reads "全天 ~ 12:00".
        val s = if (startHour == 0) "全天" else "$startHour:00"
        val e = if (endHour >= 24) "24:00" else "$endHour:00"
        return "$s ~ $e"
    }

    // === LocateItem（物品位置） ===

    /**
     * 复用 [LifeMemorySearchPolicy.search]：rawQuery = 物品实体 canonical，记忆命中 score 为 120。
     * 再额外扫标题或原文包含该实体的提醒（score 60），带 checklist 的提醒记为 CHECKLIST。
     */
    private fun reasonLocateItem(
        plan: NaturalQueryPlan.LocateItem,
        ctx: ReasonerContext,
    ): ReasonerResult {
        // The search policy caps memory hits at 5. Each becomes LOCATION_MEMORY with score 120,
        // above the 60 given to reminder hits.
        val memoryHits = LifeMemorySearchPolicy.search(
            memories = ctx.memories,
            rawQuery = plan.entity.canonical,
            limit = 5,
        ).map { m -> toLocationMemoryHit(m, plan.entity.canonical) }

        // This is a plain case-sensitive substring match on the title or the raw text.
        val reminderHits = ctx.reminders
            .filter { r ->
                r.title.contains(plan.entity.canonical) || r.rawText.contains(plan.entity.canonical)
            }
            .map { r ->
                ReminderHit(
                    source = if (r.hasChecklist()) HitSource.CHECKLIST else HitSource.REMINDER,
                    score = 60,
                    title = r.title,
                    detail = SimpleDateFormat("M月d日 HH:mm", Locale.CHINA)
                        .apply { timeZone = ctx.tz }
                        .format(Date(r.triggerAt)),
                    reminder = r,
                )
            }

        // Memory hits come first in the list, but the final order is decided by rankLocateItem.
        val hits = memoryHits + reminderHits
        if (hits.isEmpty()) return ReasonerResult.NoHits
        return ReasonerResult.Hits(NaturalQueryRanker.rankLocateItem(plan.entity.canonical, hits))
    }

    // === LocatePerson ===

    private fun reasonLocatePerson(
        plan: NaturalQueryPlan.LocatePerson,
        ctx: ReasonerContext,
    ): ReasonerResult {
        // The list has a single term, matching is a plain substring test on memory content, and
        // reminders are not searched for people.
        val terms = listOf(plan.entity.canonical)
        val matched = ctx.memories.filter { m ->
            terms.any { t -> m.content.contains(t) }
        }
        val hits = matched.map { m -> toMemoryHit(m, plan.entity.canonical) }
        if (hits.isEmpty()) return ReasonerResult.NoHits
        // Person hits reuse the timeline ranking.
        return ReasonerResult.Hits(NaturalQueryRanker.rankTimeline(hits))
    }

    // === TimelineQuery ===

    /** 复用 [CrossSourceQueryPolicy.search]，再按时间窗过滤。 */
    private fun reasonTimeline(
        plan: NaturalQueryPlan.TimelineQuery,
        ctx: ReasonerContext,
    ): ReasonerResult {
        // The search uses the whole original query text and is capped at 30 before the time filter
        // runs, so fewer results may remain afterwards.
        val results = CrossSourceQueryPolicy.search(
            reminders = ctx.reminders,
            memories = ctx.memories,
            rawQuery = plan.originalQuery,
            limit = 30,
        )
        // 把实体 canonical 穿透给 memory 作为 label 首部
        val entityCanonical = pickTimelineEntityCanonical(plan)
        // If the filter removes every result, the method returns NoHits.
        val filtered = results.filter { isWithinTimelineRange(it, plan.timeRange, ctx.tz) }
        val hits = filtered.map { r -> toTimelineHit(r, entityCanonical) }
        if (hits.isEmpty()) return ReasonerResult.NoHits
        return ReasonerResult.Hits(NaturalQueryRanker.rankTimeline(hits))
    }

    /** 优先取人物实体，其次物品/事件实体；都没有则为空串。 */
    private fun pickTimelineEntityCanonical(plan: NaturalQueryPlan.TimelineQuery): String {
        val person = plan.entities.firstOrNull { it is QueryEntity.Person }
        if (person != null) return person.canonical
        val itemOrEvent = plan.entities.firstOrNull { it is QueryEntity.Item || it is QueryEntity.Event }
        return itemOrEvent?.canonical.orEmpty()
    }

    // === LifeMemory → ReminderHit ===

    private fun toLocationMemoryHit(m: LifeMemory, entityCanonical: String): ReminderHit {
        // A blank canonical falls back to the first 20 characters of the memory content.
        val primary = entityCanonical.ifBlank { m.content.take(20) }
        return ReminderHit(HitSource.LOCATION_MEMORY, 120, primary, m.content, memory = m)
    }

    private fun toMemoryHit(m: LifeMemory, entityCanonical: String): ReminderHit =
        ReminderHit(
            source = HitSource.MEMORY,
            score = 100,
            title = entityCanonical.ifBlank { m.content.take(20) },
            detail = m.content,
            memory = m,
        )

    private fun toTimelineHit(
        r: CrossSourceQueryPolicy.Result,
        entityCanonical: String,
    ): ReminderHit {
        // Both title and detail prefer the reminder title, then the memory content, then an empty
        // string.
        val title = r.reminder?.title ?: r.memory?.content ?: ""
        val detail = r.reminder?.title ?: r.memory?.content.orEmpty()
        // Only memory-only results replace their title with entityCanonical, and only when it is
        // non-blank; reminder results keep the reminder title.
        return ReminderHit(
            source = when (r.source) {
                // A reminder result that has a checklist is reported as CHECKLIST instead of
                // REMINDER.
                CrossSourceQueryPolicy.Source.REMINDER -> if (r.reminder?.hasChecklist() == true)
                    HitSource.CHECKLIST else HitSource.REMINDER
                CrossSourceQueryPolicy.Source.MEMORY -> HitSource.MEMORY
            },
            score = r.score,
            title = if (r.reminder != null || r.memory == null) title else entityCanonical.ifBlank { title },
            detail = detail,
            reminder = r.reminder,
            memory = r.memory,
        )
    }

    // === Helpers ===

    private const val DAY_MS = 24L * 3600_000L

    /**
     * Returns the midnight of the local date of timeMs in tz, with seconds and milliseconds
     * cleared too.
     */
    private fun startOfLocalDay(timeMs: Long, tz: TimeZone): Long {
        val cal = Calendar.getInstance(tz).apply { timeInMillis = timeMs }
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return cal.timeInMillis
    }

    private fun isWithinTimelineRange(
        r: CrossSourceQueryPolicy.Result,
        range: com.evtanor.lifesecretary.query.TimeRange?,
        tz: TimeZone,
    ): Boolean {
        // A null range means the timeline is not filtered by time.
        if (range == null) return true
        val ts = r.timeMs
        if (ts < range.startMillis || ts >= range.endMillis) return false
        // ALL_DAY accepts any hour inside the range; other slots also check the hour read in tz.
        if (range.slot == TimeSlot.ALL_DAY) return true
        // Hours are read in the caller's zone.
        val cal = Calendar.getInstance(tz).apply { timeInMillis = ts }
        val hour = cal.get(Calendar.HOUR_OF_DAY)
        // The end hour is exclusive, matching the slot test used for availability.
        return hour in range.slot.startHour until range.slot.endHour
    }

    private fun formatDate(ms: Long, tz: TimeZone): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).apply { timeZone = tz }.format(Date(ms))
}
