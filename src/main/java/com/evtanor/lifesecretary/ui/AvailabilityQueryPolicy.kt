/*
 * Turns a free-text Chinese question about free time into an AvailabilityQueryPlan, which holds a
 * millisecond window, an hour-of-day slot and an optional weekday. It returns null when the text
 * is blank or asks nothing about availability. plan trims the text, checks for intent keywords and
 * builds one Calendar at nowMillis in the given zone. It then tries the patterns in a fixed order,
 * and the first match wins: relative day, weekday plus part of day, day of month, this or next
 * week, then this month. Every window starts at local midnight, and each helper clones the shared
 * Calendar instead of changing it.
 */
package com.evtanor.lifesecretary.ui

import java.util.Calendar
import java.util.TimeZone

object AvailabilityQueryPolicy {

    fun plan(rawText: String, nowMillis: Long, tz: TimeZone = TimeZone.getTimeZone("Asia/Shanghai")): AvailabilityQueryPlan? {
        val text = rawText.trim()
        if (text.isEmpty()) return null
        // Intent is the presence of any of these substrings anywhere in the text; without one, no
        // date parsing is attempted.
        val hasAvailIntent = text.contains("有空") ||
            text.contains("什么时候有空") ||
            text.contains("啥时候有空") ||
            text.contains("没有安排") ||
            text.contains("没安排") ||
            text.contains("有安排") ||
            text.contains("空吗") ||
            text.contains("空么")
        if (!hasAvailIntent) return null

        // Built once and only ever cloned below, so each planner starts from the same instant.
        val nowCal = Calendar.getInstance(tz).apply { timeInMillis = nowMillis }

        // Checked first, so a text like "明天下午有空吗" or "明天下周" is planned as a single relative day;
        // if both 明天 and 后天 appear, 后天 wins.
        if (text.contains("明天") || text.contains("后天")) {
            val dayOffset = if (text.contains("后天")) 2 else 1
            return planRelativeDay(nowCal, dayOffset, text)
        }

        // A weekday without a part of day fails this test and falls through, so "下周三有空吗" is
        // planned as all of next week.
        if (matchesSingleDaySlot(text)) return planSingleDaySlot(text, nowCal)

        if (matchesAfterDayOfMonth(text)) return planAfterDayOfMonth(text, nowCal)

        // Any this-week or next-week phrase reaching here yields a whole-week window with an hour
        // slot.
        matchesThisOrNextWeekFreeDays(text)?.let {
            return planWeekDays(nowCal, it.kind, it.slotStart, it.slotEnd, text)
        }

        if (text.contains("本月") || text.contains("这个月") || text.contains("这月")) {
            return planMonthDays(nowCal, text)
        }

        // Intent was found but no supported range was recognised.
        return null
    }

    private fun matchesSingleDaySlot(text: String): Boolean {
        // A concrete weekday (周X / 星期X / 礼拜X, optionally prefixed by 这/本/下) plus a part of the day
        val hasWeekday = Regex("(这|本|下)?周[一二三四五六日天]|(这|本|下)?星期[一二三四五六日天]|(这|本|下)?礼拜[一二三四五六日天]")
            .containsMatchIn(text)
        if (!hasWeekday) return false
        val hasTime = text.contains("下午") || text.contains("上午") ||
                text.contains("晚上") || text.contains("早上") ||
                text.contains("中午")
        return hasTime
    }

    /**
     * Plans one calendar day and narrows it to a part-of-day hour slot; returns null when no
     * weekday character can be pulled from the text.
     */
    private fun planSingleDaySlot(text: String, nowCal: Calendar): AvailabilityQueryPlan? {
        val weekdayChar = extractWeekdayChar(text) ?: return null
        // The first keyword in this order wins, so a text with both 上午 and 下午 gets 12 to 24.
        val (startHour, endHour) = when {
            text.contains("下午") -> 12 to 24
            text.contains("上午") -> 6 to 12
            text.contains("晚上") -> 18 to 24
            text.contains("早上") -> 6 to 10
            text.contains("中午") -> 11 to 14
            else -> 0 to 24
        }
        val (weekKind, wChar) = weekdayChar
        val (dayStart, dayEnd) = resolveSingleDayRange(nowCal, weekKind, wChar)
        return AvailabilityQueryPlan(
            queryType = AvailabilityQueryPlan.QueryType.AVAILABILITY,
            startMillis = dayStart,
            endMillis = dayEnd,
            targetHourStart = startHour,
            targetHourEnd = endHour,
            targetWeekday = weekdayCharToCalendar(wChar),
            displayRange = text,
        )
    }

    /**
     * Carries the week kind and the start and end hours found by matchesThisOrNextWeekFreeDays.
     */
    private data class WeekFreeDaysResult(val kind: WeekKind, val slotStart: Int, val slotEnd: Int)
    private enum class WeekKind { THIS_WEEK, NEXT_WEEK }

    private fun matchesThisOrNextWeekFreeDays(text: String): WeekFreeDaysResult? {
        val hasNext = text.contains("下周") || text.contains("下星期") || text.contains("下礼拜")
        val hasThis = text.contains("本周") ||
            text.contains("这周") ||
            text.contains("这一周")
        if (!hasNext && !hasThis) return null
        // If both a next-week and a this-week phrase appear, next week is used.
        val kind = if (hasNext) WeekKind.NEXT_WEEK else WeekKind.THIS_WEEK

        // An explicit hour such as "下周15点以后" gives 15 to 24. 晚上 is tested before 下午 here, and 早上
        // gives 6 to 12, unlike the 6 to 10 used for single days.
        val (slotStart, slotEnd) = when {
            parseHourAfter(text) != null -> parseHourAfter(text)!! to 24
            text.contains("下午15点后") || text.contains("15点后") || text.contains("15点以后") -> 15 to 24
            text.contains("晚上") -> 18 to 24
            text.contains("下午") -> 12 to 24
            text.contains("早上") -> 6 to 12
            text.contains("上午") -> 6 to 12
            else -> 0 to 24
        }
        return WeekFreeDaysResult(kind, slotStart, slotEnd)
    }

    /**
     * Reads the first "N点以后/之后/后" with one or two digits, for example "明天3点后" gives 3. Hours
     * outside 0..24, such as 25, give null, and the callers fall back to part-of-day keywords.
     */
    private fun parseHourAfter(text: String): Int? {
        val m = Regex("([0-9]{1,2})\\s*点\\s*(以后|之后|后)").find(text) ?: return null
        val h = m.groupValues[1].toIntOrNull() ?: return null
        if (h in 0..24) return h
        return null
    }

    /**
     * Window is midnight of today plus dayOffset up to the next midnight, both moved with
     * Calendar.add so month and year rollover are handled. The end hour of the slot is always 24.
     */
    private fun planRelativeDay(nowCal: Calendar, dayOffset: Int, text: String): AvailabilityQueryPlan {
        val cal = nowCal.clone() as Calendar
        cal.add(Calendar.DAY_OF_YEAR, dayOffset)
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        val end = cal.clone() as Calendar
        end.add(Calendar.DAY_OF_YEAR, 1)

        // Precedence is explicit hour, then 晚上, 下午, 早上, 上午; with none of them the whole day from
        // hour 0 is used.
        val start = if (parseHourAfter(text) != null) parseHourAfter(text)!!
        else if (text.contains("晚上")) 18
        else if (text.contains("下午")) 12
        else if (text.contains("早上")) 6
        else if (text.contains("上午")) 6
        else 0

        return AvailabilityQueryPlan(
            queryType = AvailabilityQueryPlan.QueryType.AVAILABILITY,
            startMillis = cal.timeInMillis,
            endMillis = end.timeInMillis,
            targetHourStart = start,
            targetHourEnd = 24,
            targetWeekday = null,
            displayRange = text,
        )
    }

    private fun planWeekDays(nowCal: Calendar, kind: WeekKind, slotStart: Int, slotEnd: Int, text: String): AvailabilityQueryPlan {
        val (start, end) = resolveWeekRange(nowCal, kind)
        return AvailabilityQueryPlan(
            queryType = AvailabilityQueryPlan.QueryType.AVAILABILITY,
            startMillis = start,
            endMillis = end,
            targetHourStart = slotStart,
            targetHourEnd = slotEnd,
            targetWeekday = null,
            displayRange = text,
        )
    }

    /**
     * The suffix is optional, so any numeral followed by 号, such as "5号有空吗", routes here.
     */
    private fun matchesAfterDayOfMonth(text: String): Boolean {
        return Regex("([一二三四五六七八九十0-9]{1,3})\\s*号(\\s*(以后|之后|后))?")
            .containsMatchIn(text)
    }

    /**
     * Window runs from midnight of the named day in the current month to midnight on the first of
     * next month. For example, on March 10, "20号以后" gives March 20 00:00 to April 1 00:00.
     */
    private fun planAfterDayOfMonth(text: String, nowCal: Calendar): AvailabilityQueryPlan? {
        val m = Regex("([一二三四五六七八九十0-9]{1,3})\\s*号").find(text) ?: return null
        val numStr = m.groupValues[1]
        val dayOfMonth = parseChineseOrArabicDay(numStr) ?: return null

        val cal = nowCal.clone() as Calendar
        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        // The end is taken from nowCal, not cal, so it always closes at the end of the current
        // month.
        val end = nowCal.clone() as Calendar
        end.set(Calendar.DAY_OF_MONTH, 1)
        end.set(Calendar.HOUR_OF_DAY, 0)
        end.set(Calendar.MINUTE, 0)
        end.set(Calendar.SECOND, 0)
        end.set(Calendar.MILLISECOND, 0)
        end.add(Calendar.MONTH, 1)

        return AvailabilityQueryPlan(
            queryType = AvailabilityQueryPlan.QueryType.AVAILABILITY,
            startMillis = cal.timeInMillis,
            endMillis = end.timeInMillis,
            targetHourStart = 0,
            targetHourEnd = 24,
            targetWeekday = null,
            displayRange = text,
        )
    }

    /**
     * Covers the whole current calendar month, from the 1st at 00:00 to the 1st of the next month
     * at 00:00.
     */
    private fun planMonthDays(nowCal: Calendar, text: String): AvailabilityQueryPlan {
        val start = nowCal.clone() as Calendar
        start.set(Calendar.DAY_OF_MONTH, 1)
        start.set(Calendar.HOUR_OF_DAY, 0)
        start.set(Calendar.MINUTE, 0)
        start.set(Calendar.SECOND, 0)
        start.set(Calendar.MILLISECOND, 0)
        val end = nowCal.clone() as Calendar
        end.set(Calendar.DAY_OF_MONTH, 1)
        end.set(Calendar.HOUR_OF_DAY, 0)
        end.set(Calendar.MINUTE, 0)
        end.set(Calendar.SECOND, 0)
        end.set(Calendar.MILLISECOND, 0)
        end.add(Calendar.MONTH, 1)
        return AvailabilityQueryPlan(
            queryType = AvailabilityQueryPlan.QueryType.AVAILABILITY,
            startMillis = start.timeInMillis,
            endMillis = end.timeInMillis,
            targetHourStart = 0,
            targetHourEnd = 24,
            targetWeekday = null,
            displayRange = text,
        )
    }

    /**
     * Without a this-week word the kind defaults to NEXT_WEEK, so "周三下午有空吗" means next week's
     * Wednesday; "下个星期" also lands on NEXT_WEEK through this default.
     */
    private fun extractWeekdayChar(text: String): Pair<WeekKind, Char>? {
        val kind = when {
            text.contains("下周") || text.contains("下星期") || text.contains("下礼拜") -> WeekKind.NEXT_WEEK
            text.contains("本周") || text.contains("这周") ||
            text.contains("本星期") || text.contains("这星期") ||
            text.contains("本礼拜") || text.contains("这礼拜") -> WeekKind.THIS_WEEK
            else -> WeekKind.NEXT_WEEK
        }
        val c = weekdayCharOf(text) ?: return null
        return kind to c
    }

    /**
     * First looks for the character right after a known prefix, in list order, and also accepts
     * digits 1 to 7 there; otherwise it falls back to the bare 周/星期/礼拜 regex.
     */
    private fun weekdayCharOf(text: String): Char? {
        val patternsSingle = listOf("本周", "这周", "下星期", "下礼拜", "本星期", "这星期", "本礼拜", "这礼拜", "下周", "下个星期", "下个礼拜")
        for (p in patternsSingle) {
            val idx = text.indexOf(p)
            if (idx >= 0) {
                val after = text.getOrNull(idx + p.length)
                if (after != null && (after in '一'..'日' || after == '天' || after in '1'..'7')) {
                    return after
                }
            }
        }
        val m = Regex("周([一二三四五六日天])|星期([一二三四五六日天])|礼拜([一二三四五六日天])").find(text) ?: return null
        // Only one alternative can match, so exactly one group is non-empty.
        return m.groupValues.drop(1).firstOrNull { it.isNotEmpty() }?.get(0)
    }

    /**
     * Digits follow Monday = 1 to Sunday = 7; 天 and 日 both mean Sunday, and any other character
     * maps to Monday.
     */
    private fun weekdayCharToCalendar(ch: Char): Int = when (ch) {
        '1', '一' -> Calendar.MONDAY
        '2', '二' -> Calendar.TUESDAY
        '3', '三' -> Calendar.WEDNESDAY
        '4', '四' -> Calendar.THURSDAY
        '5', '五' -> Calendar.FRIDAY
        '6', '六' -> Calendar.SATURDAY
        '7', '天', '日' -> Calendar.SUNDAY
        else -> Calendar.MONDAY
    }

    /**
     * THIS_WEEK moves forward (target − today + 7) % 7 days, so the same weekday means today and
     * an earlier one wraps ahead. For example, on Wednesday (4), Monday (2) gives 5 days.
     * NEXT_WEEK adds the days to next Monday to the target's offset from Monday: on Wednesday,
     * Friday gives 5 + 4 = 9 days.
     */
    private fun resolveSingleDayRange(nowCal: Calendar, kind: WeekKind, weekdayChar: Char): Pair<Long, Long> {
        val targetDow = weekdayCharToCalendar(weekdayChar)
        val todayDow = nowCal.get(Calendar.DAY_OF_WEEK)

        val daysInto = when (kind) {
            WeekKind.THIS_WEEK -> {
                (targetDow - todayDow + 7) % 7
            }
            WeekKind.NEXT_WEEK -> {
                // Days from today to the Monday of next week
                val daysToNextMonday = when (todayDow) {
                    Calendar.MONDAY -> 7
                    Calendar.TUESDAY -> 6
                    Calendar.WEDNESDAY -> 5
                    Calendar.THURSDAY -> 4
                    Calendar.FRIDAY -> 3
                    Calendar.SATURDAY -> 2
                    Calendar.SUNDAY -> 1
                    else -> 7
                }
                val targetRelMon = when (targetDow) {
                    Calendar.MONDAY -> 0
                    Calendar.TUESDAY -> 1
                    Calendar.WEDNESDAY -> 2
                    Calendar.THURSDAY -> 3
                    Calendar.FRIDAY -> 4
                    Calendar.SATURDAY -> 5
                    Calendar.SUNDAY -> 6
                    else -> 0
                }
                daysToNextMonday + targetRelMon
            }
        }

        val cal = nowCal.clone() as Calendar
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        cal.add(Calendar.DAY_OF_YEAR, daysInto)
        val dayStart = cal.timeInMillis
        // The end is a fixed 24 hours after the start, not a calendar-day add.
        val dayEnd = dayStart + 24L * 3600 * 1000
        return dayStart to dayEnd
    }

    /**
     * Weeks start on Monday. On a Sunday, daysFromMon is 6, so this week is the Monday six days
     * back up to and including today, and NEXT_WEEK starts tomorrow. The end is a fixed 7 × 24
     * hours later.
     */
    private fun resolveWeekRange(nowCal: Calendar, kind: WeekKind): Pair<Long, Long> {
        val todayDow = nowCal.get(Calendar.DAY_OF_WEEK)
        val daysFromMon = when (todayDow) {
            Calendar.MONDAY -> 0
            Calendar.TUESDAY -> 1
            Calendar.WEDNESDAY -> 2
            Calendar.THURSDAY -> 3
            Calendar.FRIDAY -> 4
            Calendar.SATURDAY -> 5
            Calendar.SUNDAY -> 6
            else -> 0
        }
        val cal = nowCal.clone() as Calendar
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        cal.add(Calendar.DAY_OF_YEAR, -daysFromMon)
        if (kind == WeekKind.NEXT_WEEK) {
            cal.add(Calendar.DAY_OF_YEAR, 7)
        }
        val weekStart = cal.timeInMillis
        val weekEnd = weekStart + 7L * 24 * 3600 * 1000
        return weekStart to weekEnd
    }

    /**
     * Arabic values from 1 to 31 are returned directly; other strings are read as Chinese
     * numerals. For example, 十五 gives 15, 二十 gives 20 and 二十三 gives 23. An unknown leading
     * character gives null.
     */
    private fun parseChineseOrArabicDay(s: String): Int? {
        s.toIntOrNull()?.let { if (it in 1..31) return it }
        val m = mapOf('一' to 1, '二' to 2, '两' to 2, '三' to 3, '四' to 4, '五' to 5, '六' to 6, '七' to 7, '八' to 8, '九' to 9)
        if (s == "十") return 10
        // A leading 十 means 10 plus the following digit, or plus 0 if that digit is unknown.
        if (s.startsWith("十")) return 10 + (m[s.getOrNull(1)] ?: 0)
        if (s.contains("十")) {
            val p = s.split("十")
            val tens = m[p[0].firstOrNull()] ?: return null
            val ones = m[p.getOrNull(1)?.firstOrNull()] ?: 0
            return tens * 10 + ones
        }
        return m[s.firstOrNull()]
    }
}
