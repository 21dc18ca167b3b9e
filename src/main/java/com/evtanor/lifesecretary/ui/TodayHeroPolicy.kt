/*
 * Counts reminders due in the current local week, Monday 00:00 up to next Monday 00:00: weekBounds
 * computes that half-open range and thisWeekScheduleCount checks each triggerAt against it.
 */
package com.evtanor.lifesecretary.ui

import com.evtanor.lifesecretary.domain.Reminder
import java.util.Calendar
import java.util.TimeZone

/** Today 首页聚光卡/副指标数据策略。 */
object TodayHeroPolicy {
    data class WeekBounds(
        val startInclusive: Long,
        val endExclusive: Long,
    )

    fun thisWeekScheduleCount(
        reminders: List<Reminder>,
        nowMillis: Long,
        timeZone: TimeZone = TimeZone.getDefault(),
    ): Int {
        val (start, end) =
            weekBounds(
                nowMillis = nowMillis,
                timeZone = timeZone,
            )
        /**
         * The end is exclusive, so a reminder set exactly at next Monday midnight counts toward
         * next week.
         */
        return reminders.count { it.triggerAt >= start && it.triggerAt < end }
    }

    internal fun weekBounds(
        nowMillis: Long,
        timeZone: TimeZone,
    ): WeekBounds {
        val cal = Calendar.getInstance(timeZone).apply { firstDayOfWeek = Calendar.MONDAY }
        cal.timeInMillis = nowMillis
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        val day = cal.get(Calendar.DAY_OF_WEEK)
        // Sunday steps back 6 days; Wednesday gives 4 - 2 = 2 days back.
        val daysBackToMonday = if (day == Calendar.SUNDAY) 6 else day - Calendar.MONDAY
        cal.add(Calendar.DAY_OF_YEAR, -daysBackToMonday)
        val start = cal.timeInMillis
        // Adding calendar days keeps local midnight across daylight-saving changes, unlike adding
        // a fixed 7 × 24 hours of milliseconds.
        cal.add(Calendar.DAY_OF_YEAR, 7)
        val end = cal.timeInMillis
        return WeekBounds(startInclusive = start, endExclusive = end)
    }
}
