package com.evtanor.lifesecretary.ui

import com.evtanor.lifesecretary.domain.LifeMemory
import com.evtanor.lifesecretary.domain.Reminder

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Pure logic for turning a [AvailabilityQueryPlan] into a Chinese reply.
 *
 * This is not a time-blocking engine. It only looks at real data Life Secretary already
 * stores: reminders whose trigger time falls inside [startMillis, endMillis).
 * The reply always carries a boundary notice so the user knows the answer is limited
 * to what has been recorded.
 */
object AvailabilityAnswerComposer {

    /**
     * Day boundaries and slot hours are computed in this zone unless the caller passes another.
     */
    private const val TZ_ID = "Asia/Shanghai"

    /**
     * Compose a coarse availability reply.
     *
     * Rules (kept simple on purpose; this is not a time blocker engine):
     * - look at every reminder whose trigger time falls inside the window;
     * - cluster them by local-date;
     * - if every local-date in the window is empty, say so explicitly;
     * - otherwise list the days that have something scheduled and call out the
     *   free days inside the window.
     */
    fun compose(
        plan: AvailabilityQueryPlan,
        reminders: List<Reminder>,
        memories: List<LifeMemory>,
        nowMillis: Long,
        tz: TimeZone = TimeZone.getTimeZone(TZ_ID),
    ): String {
        // Both formatters use tz, so printed dates match the day bucketing done below.
        val dateFormat = SimpleDateFormat("M月d日", Locale.CHINA).apply { timeZone = tz }
        val timeFormat = SimpleDateFormat("HH:mm", Locale.CHINA).apply { timeZone = tz }
        val nowCal = Calendar.getInstance(tz).apply { timeInMillis = nowMillis }

        val busyDays = aggregateBusyDays(reminders, plan.startMillis, plan.endMillis, plan.targetHourStart, plan.targetHourEnd, tz)
        val rangeLabel = formatRange(plan, dateFormat, nowCal, tz)

        // A specific weekday was asked about and it has a reminder in the slot:
        // report the first busy day, at that reminder's time, directly as not free.
        if (plan.targetWeekday != null && busyDays.isNotEmpty()) {
            val firstBusy = reminders.first { it.triggerAt >= plan.startMillis && it.triggerAt < plan.endMillis &&
                hourInSlot(it.triggerAt, tz, plan.targetHourStart, plan.targetHourEnd) }.triggerAt
            return buildString {
                append("我查了").append(rangeLabel).append("的安排。\n")
                append("目前 Life Secretary 已记录 ")
                append(dateFormat.format(Date(firstBusy)))
                append(" ")
                append(timeFormat.format(Date(firstBusy)))
                append(" 有提醒安排, ")
                append("该时段不算有空。\n")
                append(BOUNDARY_NOTICE)
            }
        }

        val busyList = busyDays.toList()
        val freeCandidates = enumerateDaysInWindow(plan.startMillis, plan.endMillis, tz, nowCal)
        // The membership test works because both sides are startOfLocalDay values in the same tz.
        val freeDays = freeCandidates.filter { !busyDays.contains(it) }

        return buildString {
            append("我查了").append(rangeLabel).append("的安排。")
            append("\n\n")

            if (busyList.isEmpty()) {
                append("Life Secretary 当前没记录这段时间的提醒。\n")
                append("按已记录数据看, ")
                append(formatDayList(freeCandidates, dateFormat)).append(" ")
                append("在这段时间 (")
                append(slotLabel(plan.targetHourStart, plan.targetHourEnd))
                append(") 暂无提醒安排。\n")
            } else {
                append("已记录:\n")
                for (day in busyList) {
                    append(dateFormat.format(Date(day)))
                    val dayReminders = reminders
                        .filter { sameLocalDay(it.triggerAt, day, tz) &&
                            it.triggerAt in plan.startMillis..plan.endMillis &&
                            hourInSlot(it.triggerAt, tz, plan.targetHourStart, plan.targetHourEnd) }
                        .sortedBy { it.triggerAt }
                    if (dayReminders.isNotEmpty()) {
                        append(" ").append(timeFormat.format(Date(dayReminders.first().triggerAt)))
                        append(" (").append(dayReminders.first().title).append(")")
                    }
                    append("\n")
                }
                // With every day busy there is no free day to name.
                if (freeDays.isNotEmpty()) {
                    append("\n按已记录数据看, ")
                    append(formatDayList(freeDays, dateFormat)).append(" ")
                    append("在 ").append(slotLabel(plan.targetHourStart, plan.targetHourEnd)).append(" 暂无提醒安排。\n")
                }
            }
            append("\n").append(BOUNDARY_NOTICE)
        }
    }

    private const val BOUNDARY_NOTICE = "（只基于 Life Secretary 已保存的提醒和记忆，不包含未录入的微信 / 日历 / 人工事项。）"

    /** Reminders are "busy" if their local-time falls inside the slot window on a given local date. */
    private fun aggregateBusyDays(
        reminders: List<Reminder>,
        rangeStartMs: Long,
        rangeEndMs: Long,
        slotStartHour: Int,
        slotEndHour: Int,
        tz: TimeZone,
    ): Set<Long> {
        // A linked set collapses several reminders on one day into a single entry and keeps
        // first-seen order.
        val busy = linkedSetOf<Long>()
        for (r in reminders) {
            // The window is half-open: rangeStart is included and rangeEnd is excluded.
            if (r.triggerAt < rangeStartMs || r.triggerAt >= rangeEndMs) continue
            if (!hourInSlot(r.triggerAt, tz, slotStartHour, slotEndHour)) continue
            busy += startOfLocalDay(r.triggerAt, tz)
        }
        return busy
    }

    private fun hourInSlot(timeMs: Long, tz: TimeZone, slotStart: Int, slotEnd: Int): Boolean {
        val cal = Calendar.getInstance(tz).apply { timeInMillis = timeMs }
        val h = cal.get(Calendar.HOUR_OF_DAY)
        // slotEnd is exclusive. HOUR_OF_DAY tops out at 23, so a slot of 15..24 covers 15:00
        // through 23:59.
        return h in slotStart until slotEnd
    }

    private fun startOfLocalDay(timeMs: Long, tz: TimeZone): Long {
        val cal = Calendar.getInstance(tz).apply { timeInMillis = timeMs }
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return cal.timeInMillis
    }

    private fun sameLocalDay(a: Long, b: Long, tz: TimeZone): Boolean =
        startOfLocalDay(a, tz) == startOfLocalDay(b, tz)

    private fun enumerateDaysInWindow(rangeStartMs: Long, rangeEndMs: Long, tz: TimeZone, nowCal: Calendar): List<Long> {
        val startDay = startOfLocalDay(rangeStartMs, tz)
        // The -1 ms stops a window ending exactly at midnight from adding the next day. For
        // example, [Mon 00:00, Wed 00:00) gives only Mon and Tue.
        val endDay = startOfLocalDay(rangeEndMs - 1L, tz)
        val today = startOfLocalDay(nowCal.timeInMillis, tz)
        val out = mutableListOf<Long>()
        var cursor = startDay
        while (cursor <= endDay) {
            // Days before today are never offered as free. Today itself is kept.
            if (cursor >= today) out += cursor
            // Adds a fixed 86,400,000 ms. This lands on the next local midnight only while tz has
            // no offset change inside the window.
            cursor += 24L * 60L * 60_000L
        }
        return out
    }

    private fun formatRange(
        plan: AvailabilityQueryPlan,
        dateFormat: SimpleDateFormat,
        nowCal: Calendar,
        tz: TimeZone,
    ): String {
        val startText = dateFormat.format(Date(plan.startMillis))
        // The end is exclusive, so the last label is the day holding rangeEnd - 1 ms.
        val endInclusive = plan.endMillis - 1L
        val endText = dateFormat.format(Date(endInclusive))
        val sameDay = startOfLocalDay(plan.startMillis, tz) == startOfLocalDay(endInclusive, tz)
        return if (sameDay) startText else "$startText 到 $endText"
    }

    private fun formatDayList(days: List<Long>, dateFormat: SimpleDateFormat): String {
        // With no days, the reply falls back to a generic "days in range" phrase.
        if (days.isEmpty()) return "范围内的日子"
        return days.joinToString("、") { dateFormat.format(Date(it)) }
    }

    /**
     * Only three hour pairs have named labels. Any other pair prints raw hours, for example 9 and
     * 18 give "9:00 到 18:00".
     */
    private fun slotLabel(startHour: Int, endHour: Int): String =
        when {
            startHour == 0 && endHour == 24 -> "全天"
            startHour == 15 && endHour == 24 -> "下午15:00 之后"
            startHour == 12 && endHour == 24 -> "下午"
            else -> "$startHour:00 到 $endHour:00"
        }
}
