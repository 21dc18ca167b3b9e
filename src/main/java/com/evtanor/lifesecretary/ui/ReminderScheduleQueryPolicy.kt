/*
 * Answers Chinese schedule questions using only saved reminders. classify maps the text to a Query
 * by keyword matching. filter classifies the same text again, builds a half-open [start, end) time
 * window in the given time zone and returns the matching reminders sorted by triggerAt.
 * composeAnswer classifies once more to pick a heading, then prints the matches. Callers should
 * pass the same rawText, nowMillis and timeZone to filter and composeAnswer, so that the heading
 * describes the window that was used.
 */
package com.evtanor.lifesecretary.ui

import com.evtanor.lifesecretary.domain.Reminder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * 识别「今天 / 明天 / 本周 / 这个月 / 上周」等安排查询，
 * 只用已保存的提醒作答，并说明能力边界。
 */
object ReminderScheduleQueryPolicy {

    /**
     * One day in milliseconds (86,400,000); day and week bounds are built by adding multiples of
     * it to a start-of-day value.
     */
    private const val DAY_MS = 24L * 60 * 60 * 1000

    enum class Query {
        TODAY,
        TOMORROW,
        THIS_WEEK,
        NEXT_WEEK,
        THIS_MONTH,
        LAST_WEEK,
        LAST_MONTH,
        FUTURE,
    }

    /**
     * Keywords are checked top to bottom and the first hit wins, so "今天和明天" becomes TOMORROW;
     * blank text or text with no keyword gives null.
     */
    fun classify(rawText: String): Query? {
        val t = rawText.trim()
        if (t.isEmpty()) return null
        return when {
            t.contains("明天") || t.contains("明日") -> Query.TOMORROW
            t.contains("今天") || t.contains("今日") -> Query.TODAY
            t.contains("本周") || t.contains("这周") || t.contains("这一周") -> Query.THIS_WEEK
            t.contains("下周") || t.contains("下个星期") || t.contains("下星期") || t.contains("下礼拜") -> Query.NEXT_WEEK
            t.contains("本月") || t.contains("这个月") || t.contains("这月") -> Query.THIS_MONTH
            t.contains("上周") || t.contains("上星期") || t.contains("上礼拜") -> Query.LAST_WEEK
            t.contains("上个月") || t.contains("上月") -> Query.LAST_MONTH
            // General wording is checked last, so "最近下周" still becomes NEXT_WEEK rather than
            // FUTURE.
            t.contains("定好") || t.contains("已定") || t.contains("我有哪些") ||
                t.contains("我有什么") || t.contains("最近") || t.contains("未来") -> Query.FUTURE
            else -> null
        }
    }

    fun filter(
        reminders: List<Reminder>,
        rawText: String,
        nowMillis: Long,
        timeZone: TimeZone = TimeZone.getDefault(),
    ): List<Reminder> {
        // Unclassified text yields an empty list, which looks the same as a query with no matches.
        val q = classify(rawText) ?: return emptyList()
        val startOfDay = startOfDay(nowMillis, timeZone)
        return when (q) {
            // The whole of today is covered, including reminders earlier today that have already
            // fired.
            Query.TODAY -> reminders.filter { it.triggerAt in startOfDay until (startOfDay + DAY_MS) }
                .sortedBy { it.triggerAt }
            Query.TOMORROW -> {
                val tomorrowStart = startOfDay + DAY_MS
                val tomorrowEnd = tomorrowStart + DAY_MS
                reminders.filter { it.triggerAt in tomorrowStart until tomorrowEnd }
                    .sortedBy { it.triggerAt }
            }
            // The window starts at nowMillis, not at Monday, so only this week's remaining
            // reminders are kept; on a Wednesday it runs from now to the following Monday 00:00.
            Query.THIS_WEEK -> {
                val weekStart = startOfCurrentWeek(startOfDay, timeZone)
                val weekEnd = weekStart + 7 * DAY_MS
                reminders.filter { it.triggerAt in nowMillis until weekEnd }
                    .sortedBy { it.triggerAt }
            }
            Query.NEXT_WEEK -> {
                val nextWeekStart = startOfCurrentWeek(startOfDay, timeZone) + 7 * DAY_MS
                val nextWeekEnd = nextWeekStart + 7 * DAY_MS
                reminders.filter { it.triggerAt in nextWeekStart until nextWeekEnd }
                    .sortedBy { it.triggerAt }
            }
            Query.THIS_MONTH -> {
                val monthStart = startOfMonth(nowMillis, timeZone)
                val monthEnd = startOfNextMonth(nowMillis, timeZone)
                // monthStart is never later than nowMillis, so this lower bound is now, and only
                // the rest of the month is shown.
                reminders.filter { it.triggerAt in maxOf(nowMillis, monthStart) until monthEnd }
                    .sortedBy { it.triggerAt }
            }
            Query.LAST_WEEK -> {
                val thisWeekStart = startOfCurrentWeek(startOfDay, timeZone)
                val lastWeekStart = thisWeekStart - 7 * DAY_MS
                reminders.filter { it.triggerAt in lastWeekStart until thisWeekStart }
                    .sortedBy { it.triggerAt }
            }
            Query.LAST_MONTH -> {
                val thisMonthStart = startOfMonth(nowMillis, timeZone)
                // Calendar month arithmetic handles varying month lengths; now = 15 March gives 1
                // February 00:00 up to 1 March 00:00.
                val lastMonthStart = Calendar.getInstance(timeZone).apply {
                    timeInMillis = nowMillis
                    set(Calendar.DAY_OF_MONTH, 1)
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                    add(Calendar.MONTH, -1)
                }.timeInMillis
                reminders.filter { it.triggerAt in lastMonthStart until thisMonthStart }
                    .sortedBy { it.triggerAt }
            }
            // FUTURE has no upper bound, so every reminder from now onward is returned.
            Query.FUTURE -> reminders.filter { it.triggerAt >= nowMillis }.sortedBy { it.triggerAt }
        }
    }

    fun emptyMessage(rawText: String): String {
        // The echoed question is cut to its first 20 characters to keep the reply short.
        val short = rawText.trim().take(20)
        return "没有找到与「$short」相关的提醒安排。"
    }

    fun composeAnswer(
        rawText: String,
        matches: List<Reminder>,
        nowMillis: Long,
        timeZone: TimeZone = TimeZone.getDefault(),
    ): String {
        val q = classify(rawText)
        // The null case supplies a generic heading when unclassified text is passed together with
        // a non-empty match list.
        val label = when (q) {
            Query.TODAY -> "今天安排"
            Query.TOMORROW -> "明天安排"
            Query.THIS_WEEK -> "本周安排"
            Query.NEXT_WEEK -> "下周安排"
            Query.THIS_MONTH -> "本月安排"
            Query.LAST_WEEK -> "上周安排"
            Query.LAST_MONTH -> "上个月安排"
            Query.FUTURE -> "已保存的后续提醒"
            null -> "提醒安排"
        }
        if (matches.isEmpty()) return emptyMessage(rawText)
        // The formatter uses the same time zone as the windows, so printed times agree with the
        // day boundaries; a new instance is made on each call.
        val format = SimpleDateFormat("M月d日 HH:mm", Locale.CHINA).apply {
            this.timeZone = timeZone
        }
        return buildString {
            appendLine("$label：")
            // Only the first eight matches are listed, in the order given; with 11 matches, eight
            // lines are printed plus "还有 3 条未展开".
            matches.take(8).forEach { r ->
                append("- ")
                append(format.format(Date(r.triggerAt)))
                append("  ")
                append(r.title)
                appendLine()
            }
            if (matches.size > 8) {
                append("- 还有 ${matches.size - 8} 条未展开。\n")
            }
            append("\n（只基于 Life Secretary 已保存的提醒，不包含未录入的微信 / 日历 / 人工事项。）")
        }
    }

    private fun startOfDay(nowMillis: Long, timeZone: TimeZone): Long =
        Calendar.getInstance(timeZone).apply {
            timeInMillis = nowMillis
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis

    /**
     * Weeks start on Monday: Sunday maps to 6, so a Sunday belongs to the week that began six days
     * earlier.
     */
    private fun startOfCurrentWeek(todayStart: Long, timeZone: TimeZone): Long {
        val cal = Calendar.getInstance(timeZone).apply { timeInMillis = todayStart }
        // 以周一为一周起点
        val dow = cal.get(Calendar.DAY_OF_WEEK) // SUNDAY=1 ... SATURDAY=7
        val daysToMonday = when (dow) {
            Calendar.MONDAY -> 0
            Calendar.TUESDAY -> 1
            Calendar.WEDNESDAY -> 2
            Calendar.THURSDAY -> 3
            Calendar.FRIDAY -> 4
            Calendar.SATURDAY -> 5
            Calendar.SUNDAY -> 6
            else -> 0
        }
        return todayStart - daysToMonday * DAY_MS
    }

    private fun startOfMonth(nowMillis: Long, timeZone: TimeZone): Long =
        Calendar.getInstance(timeZone).apply {
            timeInMillis = nowMillis
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis

    private fun startOfNextMonth(nowMillis: Long, timeZone: TimeZone): Long =
        Calendar.getInstance(timeZone).apply {
            timeInMillis = nowMillis
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            // The day is set to 1 before adding a month, so 31 January moves to 1 February, then
            // to 1 March.
            add(Calendar.MONTH, 1)
        }.timeInMillis
}
