/*
 * Derives a home-screen "today" summary from a list of reminders: pending and already-passed
 * counts, short previews, tomorrow's list, a close-together warning and several Chinese suggestion
 * strings. Nearly every query goes through todayPending, which relies on todayBounds to cut the
 * day at local midnight in the given time zone. The caller passes the current time as nowMillis,
 * so results depend only on the arguments. The object keeps no state between calls.
 */
package com.evtanor.lifesecretary.ui

import com.evtanor.lifesecretary.domain.Reminder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object TodayOverviewPolicy {
    /**
     * A half-open interval: a reminder belongs to the day when startInclusive <= triggerAt <
     * endExclusive.
     */
    data class DayBounds(
        val startInclusive: Long,
        val endExclusive: Long,
    )

    /**
     * Keeps reminders from nowMillis inclusive up to the next local midnight, in ascending trigger
     * order. A reminder due exactly at nowMillis counts as pending, not expired.
     */
    fun todayPending(
        reminders: List<Reminder>,
        nowMillis: Long,
        timeZone: TimeZone = TimeZone.getDefault(),
    ): List<Reminder> {
        val bounds = todayBounds(nowMillis, timeZone)
        return reminders
            .filter { reminder ->
                reminder.triggerAt >= nowMillis &&
                    reminder.triggerAt < bounds.endExclusive
            }
            .sortedBy { it.triggerAt }
    }

    /**
     * Counts today's reminders strictly before nowMillis, so together with todayPending it splits
     * today's reminders at nowMillis with no overlap.
     */
    fun todayExpiredCount(
        reminders: List<Reminder>,
        nowMillis: Long,
        timeZone: TimeZone = TimeZone.getDefault(),
    ): Int {
        val bounds = todayBounds(nowMillis, timeZone)
        return reminders.count { reminder ->
            reminder.triggerAt < nowMillis &&
                reminder.triggerAt >= bounds.startInclusive
        }
    }

    fun todayScheduleItems(
        reminders: List<Reminder>,
        nowMillis: Long,
        maxItems: Int = 3,
        timeZone: TimeZone = TimeZone.getDefault(),
    ): List<Reminder> {
        // take throws IllegalArgumentException for a negative maxItems; zero yields an empty list.
        return todayPending(reminders, nowMillis, timeZone).take(maxItems)
    }

    fun nextItem(
        reminders: List<Reminder>,
        nowMillis: Long,
        timeZone: TimeZone = TimeZone.getDefault(),
    ): Reminder? {
        return todayPending(reminders, nowMillis, timeZone).firstOrNull()
    }

    fun hasClosePair(
        reminders: List<Reminder>,
        nowMillis: Long,
        thresholdMinutes: Int = 30,
        timeZone: TimeZone = TimeZone.getDefault(),
    ): Boolean {
        val pending = todayPending(reminders, nowMillis, timeZone)
        if (pending.size < 2) return false
        // The Int is multiplied by a Long, so the product is computed in Long; the default 30
        // gives 1,800,000 ms.
        val thresholdMs = thresholdMinutes * 60_000L
        // Because pending is sorted, checking adjacent pairs finds the smallest gap. For example,
        // 10:00 and 10:20 differ by 20 minutes and give true, while a gap of exactly 30 minutes
        // does not.
        return pending.zipWithNext().any { (first, second) ->
            (second.triggerAt - first.triggerAt) < thresholdMs
        }
    }

    /** Today's remaining items that carry a non-blank checklist. */
    fun todayImportantItems(
        reminders: List<Reminder>,
        nowMillis: Long,
        timeZone: TimeZone = TimeZone.getDefault(),
    ): List<Reminder> {
        // Uses the same window as todayPending, from now inclusive up to midnight, plus the
        // non-blank checklist filter.
        val endOfToday = endOfTodayMillis(nowMillis, timeZone)
        return reminders
            .filter { it.checklistText.isNotBlank() }
            .filter { it.triggerAt >= nowMillis }
            .filter { it.triggerAt < endOfToday }
            .sortedBy { it.triggerAt }
    }

    private fun endOfTodayMillis(nowMillis: Long, timeZone: TimeZone): Long {
        val bounds = todayBounds(nowMillis, timeZone)
        return bounds.endExclusive
    }

    fun tomorrowItems(
        reminders: List<Reminder>,
        nowMillis: Long,
        timeZone: TimeZone = TimeZone.getDefault(),
    ): List<Reminder> {
        val bounds = tomorrowBounds(nowMillis, timeZone)
        return reminders
            .filter { it.triggerAt >= bounds.startInclusive && it.triggerAt < bounds.endExclusive }
            .sortedBy { it.triggerAt }
    }

    /**
     * Adding calendar days instead of a fixed 86,400,000 ms lets the interval be 23 or 25 hours on
     * DST change days and roll over correctly at year end.
     */
    internal fun tomorrowBounds(nowMillis: Long, timeZone: TimeZone): DayBounds {
        val calendar = Calendar.getInstance(timeZone).apply {
            timeInMillis = nowMillis
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            // The day is added after zeroing the time fields, so start is tomorrow's local
            // midnight rather than the current time a day later.
            add(Calendar.DAY_OF_YEAR, 1)
        }
        val start = calendar.timeInMillis
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        val end = calendar.timeInMillis
        return DayBounds(start, end)
    }

    fun aiSuggestion(
        reminders: List<Reminder>,
        nowMillis: Long,
        timeZone: TimeZone = TimeZone.getDefault(),
    ): String {
        val pending = todayPending(reminders, nowMillis, timeZone)
        val expired = todayExpiredCount(reminders, nowMillis, timeZone)
        return buildString {
            if (pending.isEmpty()) {
                append("今天暂时没有安排")
            } else if (pending.size == 1) {
                val first = pending.first()
                append("今天有 1 项安排，下一件是${first.title}")
            } else {
                append("今天有 ${pending.size} 项安排")
            }
            // Passing the already-filtered pending list is fine because filtering it again for
            // today's window keeps every item. Each extra clause begins with a full-width full
            // stop, so it reads as a new sentence after the first one.
            if (pending.size >= 2 && hasClosePair(pending, nowMillis, timeZone = timeZone)) {
                append("。有两项安排间隔较短，请留意时间")
            }
            if (expired > 0) {
                append("。有 $expired 项安排时间已过，可前往提醒页查看")
            }
        }
    }

    /**
     * Returns a suggestion for the next travel event within the next 12 hours,
     * listing up to 5 items taken from the reminder's existing checklistText
     * followed by the 3 standard travel essentials if not already present.
     * Returns null if no upcoming travel event is found.
     */
    fun nextAiActionSuggestion(
        reminders: List<Reminder>,
        nowMillis: Long,
        timeZone: TimeZone = TimeZone.getDefault(),
    ): String? {
        // A keyword matches as a plain substring of either the title or the raw text.
        val travelKeywords = listOf(
            "出差", "去机场", "赶飞机", "坐飞机", "坐动车", "坐高铁", "坐火车",
            "到火车站", "出发机场", "去上海", "去北京", "去深圳", "去杭州", "去广州",
            "去成都", "去南京", "去武汉", "去重庆", "去西安", "去天津", "去长沙",
        )
        // 12 hours is 43,200,000 ms. The range starts at nowMillis + 1, so unlike todayPending it
        // excludes a reminder due exactly now. It may also reach past midnight into tomorrow.
        val lookAheadMillis = 12 * 60 * 60 * 1000L
        val upcoming = reminders
            .filter { it.triggerAt in (nowMillis + 1)..(nowMillis + lookAheadMillis) }
            .filter { reminder ->
                travelKeywords.any { kw ->
                    reminder.title.contains(kw) || reminder.rawText.contains(kw)
                }
            }
            .sortedBy { it.triggerAt }
            .firstOrNull() ?: return null

        // The formatter gets the caller's time zone so that the printed time agrees with the day
        // boundaries used elsewhere.
        val timeStr = SimpleDateFormat("M月d日 HH:mm", Locale.CHINA)
            .also { it.timeZone = timeZone }
            .format(Date(upcoming.triggerAt))

        // Read existing checklist items
        val existingItems = upcoming.checklistText.lines()
            .map { it.trim().removePrefix("[x]").removePrefix("[ ]").trim() }
            .filter { it.isNotBlank() }

        // Standard travel essentials — append only those not already present
        val standardEssentials = listOf("身份证", "充电器", "水杯")
        // distinct drops essentials already in the checklist, and take(5) caps the list. With four
        // existing items, only the first essential is added.
        val allItems = (existingItems + standardEssentials)
            .distinct()
            .take(5)
        val itemsDisplay = allItems.joinToString(" · ") { "□ $it" }

        return "下次出行 $timeStr（${upcoming.title}）\n提前准备：$itemsDisplay"
    }

    /**
     * 空档感知建议
     *
     * 当今天 16:00–23:00 之间、且今天已无待办时（傍晚/夜晚视角，仍有安排则返回 null），
     * 返回一条建议，告知还剩多少空档时间。
     * 时间晚于 23:00 即使今天无安排也不提示。
     */
    fun freeSlotSuggestion(
        reminders: List<Reminder>,
        nowMillis: Long,
        timeZone: TimeZone = TimeZone.getDefault(),
    ): String? {
        val cal = Calendar.getInstance(timeZone).apply { timeInMillis = nowMillis }
        val hour = cal.get(Calendar.HOUR_OF_DAY)
        // This keeps hours 16 through 22, so the suggestion covers 16:00–22:59.
        if (hour !in 16..22) return null   // 晚间 16:00–22:59

        val pending = todayPending(reminders, nowMillis, timeZone)
        if (pending.isNotEmpty()) return null   // 还有安排，不提示空档

        // 计算今天剩余有效时间窗（到当天 24:00 为止）
        val remainHours = 24 - hour
        // The count is taken from the start of the current hour. At 22:45 the hour is 22, so it
        // reports 2 hours.
        return "今天剩余 $remainHours 小时是空闲的\n可以安排：+ 新建提醒"
    }

    /**
     * 早晨早报建议
     *
     * 在早晨 05:00–09:59 之间，如果今天已有至少 1 条安排，显示「晨读」摘要。
     * 超出早晨时段返回 null。
     */
    fun morningBriefSuggestion(
        reminders: List<Reminder>,
        nowMillis: Long,
        timeZone: TimeZone = TimeZone.getDefault(),
    ): String? {
        val cal = Calendar.getInstance(timeZone).apply { timeInMillis = nowMillis }
        val hour = cal.get(Calendar.HOUR_OF_DAY)
        // Hours 5 through 9 cover 05:00–09:59.
        if (hour !in 5..9) return null

        val pending = todayPending(reminders, nowMillis, timeZone)
        if (pending.isEmpty()) return null

        val first = pending.first()
        // pending is sorted, so first is the earliest remaining item. Its time is formatted in the
        // caller's zone.
        val timeStr = SimpleDateFormat("HH:mm", Locale.CHINA)
            .also { it.timeZone = timeZone }
            .format(Date(first.triggerAt))
        return "早上好，今天有 ${pending.size} 项安排\n最早 $timeStr · ${first.title}"
    }

    internal fun todayBounds(nowMillis: Long, timeZone: TimeZone): DayBounds {
        val calendar = Calendar.getInstance(timeZone).apply {
            timeInMillis = nowMillis
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val start = calendar.timeInMillis
        // The end is the following local midnight, computed by calendar arithmetic for the same
        // DST reasons as in tomorrowBounds.
        calendar.add(Calendar.DAY_OF_YEAR, 1)
        val end = calendar.timeInMillis
        return DayBounds(start, end)
    }
}
