/*
 * Turns a Chinese time phrase and a reference instant into a TimeRange of epoch milliseconds,
 * using Calendar arithmetic in the given zone (Asia/Shanghai by default). normalize tries matcher
 * and resolver pairs in a fixed priority, and the first matcher that returns non-null decides the
 * result. Each matcher reads the text into enums, numbers or a TimeSlot, and the paired resolver
 * turns those into start and end instants. extractSlot is shared by several matchers, and weeks
 * always start on Monday. The object keeps no mutable state, so every result depends only on the
 * text, nowMillis and tz.
 */
package com.evtanor.lifesecretary.query

import java.util.Calendar
import java.util.TimeZone

object NaturalTimeNormalizer {
    /**
     * Default zone for normalize when the caller passes none.
     */
    private val SHA_TZ: TimeZone = TimeZone.getTimeZone("Asia/Shanghai")
    /**
     * Fixed 24-hour length, added to a midnight to get day ends and weekday offsets without
     * further Calendar calls.
     */
    private const val DAY_MS = 86400000L

    /**
     * Each value maps to a fixed day offset in resolveRelativeDayRange, from -2 for
     * DAY_BEFORE_YESTERDAY to +3 for DAY_AFTER_AFTER_TOMORROW.
     */
    private enum class DayKind {
        TODAY, TOMORROW, DAY_AFTER_TOMORROW, YESTERDAY, DAY_BEFORE_YESTERDAY, DAY_AFTER_AFTER_TOMORROW
    }

    private enum class WeekKind { THIS_WEEK, NEXT_WEEK, LAST_WEEK, LAST_LAST_WEEK }
    private enum class MonthKind { THIS_MONTH, NEXT_MONTH, LAST_MONTH, LAST_LAST_MONTH }
    /**
     * Decides how resolveDayOfMonthRange places the named day: as the start of a range to month
     * end, as the last day of a range from month start, or as a single day.
     */
    private enum class DayOfMonthAnchor { ON_OR_AFTER, ON_OR_BEFORE, ON_EXACT_DAY }

    /**
     * Returns null for blank text or when no matcher hits. The slot-bearing matchers run first so
     * that 明天下午 keeps its afternoon hours instead of becoming a whole day, and matchesRelativeDay
     * also refuses slot text. Example: 下周三下午 takes the single-weekday path, while 下周下午 has no
     * weekday character and falls to the week-with-slot path.
     */
    fun normalize(rawText: String, nowMillis: Long, tz: TimeZone = SHA_TZ): TimeRange? {
        val text = rawText.trim()
        if (text.isEmpty()) return null
        // 优先：单日 + 时段（返回单日精确区间）
        matchesSingleWeekdayWithSlot(text)?.let { (kind, weekday, slot) ->
            return resolveSingleWeekdayWithSlot(text, nowMillis, tz, kind, weekday, slot)
        }
        // 优先：周 + 时段（周区间，由命中器产出 slot）
        matchesWeekWithSlot(text)?.let { (kind, slot) ->
            return resolveWeekRange(text, nowMillis, tz, kind, slot)
        }
        // 优先：今天/明天/后天 等 + 时段
        matchesRelativeDayWithSlot(text)?.let { (day, slot) ->
            return resolveRelativeDayRange(text, nowMillis, tz, day, slot)
        }
        // 天号 + 之后/之前
        matchesDayOfMonthRange(text)?.let { (day, anchor) -> return resolveDayOfMonthRange(text, nowMillis, tz, day, anchor) }
        // x月x日
        matchesCalendarDay(text)?.let { (month, day) -> return resolveCalendarDay(text, nowMillis, tz, month, day) }
        // 本周/这周/上周/下周
        matchesRelativeWeek(text)?.let { kind -> return resolveWeekRange(text, nowMillis, tz, kind, TimeSlot.ALL_DAY) }
        // 本月/这月/上个月/下个月
        matchesRelativeMonth(text)?.let { kind -> return resolveMonthRange(text, nowMillis, tz, kind) }
        // 今天/明天/后天/昨天/前天
        matchesRelativeDay(text)?.let { (day, _) ->
            return resolveRelativeDayRange(text, nowMillis, tz, day, TimeSlot.ALL_DAY)
        }
        return null
    }

    private fun resolveDayOfMonthRange(
        rawText: String,
        nowMillis: Long,
        tz: TimeZone,
        day: Int,
        anchor: DayOfMonthAnchor
    ): TimeRange {
        // Both start and end copy now, so the current year and month are kept and only the fields
        // set below change.
        val now = Calendar.getInstance(tz).apply { timeInMillis = nowMillis }
        // Midnight of the given day in the current month. Calendar is lenient by default, so a day
        // past the month's length, such as 31 in a 30-day month, rolls into the next month.
        val start = (now.clone() as Calendar).apply {
            set(Calendar.DAY_OF_MONTH, day)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        // The day is set to 1 before adding a month, so the result is always midnight on the first
        // of the next month, whatever the current day is.
        val end = (now.clone() as Calendar).apply {
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            add(Calendar.MONTH, 1)
        }

        // Example with day 15: ON_OR_AFTER gives [15th 00:00, 1st of next month 00:00),
        // ON_OR_BEFORE gives [1st 00:00, 16th 00:00), and ON_EXACT_DAY gives [15th 00:00, 16th
        // 00:00).
        val (startMs, endMs) = when (anchor) {
            DayOfMonthAnchor.ON_OR_AFTER -> start.timeInMillis to end.timeInMillis
            DayOfMonthAnchor.ON_OR_BEFORE -> {
                val monthStart = (now.clone() as Calendar).apply {
                    set(Calendar.DAY_OF_MONTH, 1)
                    set(Calendar.HOUR_OF_DAY, 0)
                    set(Calendar.MINUTE, 0)
                    set(Calendar.SECOND, 0)
                    set(Calendar.MILLISECOND, 0)
                }.timeInMillis
                // 选择该日整天，使用 [start, start+24h)，确保不以 00:00 作为结束边界
                monthStart to (start.timeInMillis + DAY_MS)
            }
            DayOfMonthAnchor.ON_EXACT_DAY -> start.timeInMillis to (start.timeInMillis + DAY_MS)
        }
        return TimeRange(startMs, endMs, TimeSlot.ALL_DAY, TimeRange.Granularity.OPEN_ENDED, rawText)
    }

    private fun resolveCalendarDay(
        rawText: String,
        nowMillis: Long,
        tz: TimeZone,
        month: Int,
        day: Int
    ): TimeRange {
        // The year always comes from nowMillis, so 3月5日 resolves within the current year, whether
        // that date has passed or not.
        val now = Calendar.getInstance(tz).apply { timeInMillis = nowMillis }
        val start = (now.clone() as Calendar).apply {
            set(Calendar.MONTH, month - 1)
            set(Calendar.DAY_OF_MONTH, day)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
        return TimeRange(start, start + DAY_MS, TimeSlot.ALL_DAY, TimeRange.Granularity.DAY, rawText)
    }

    /**
     * Accepts Arabic 1..31 or Chinese numerals up to the tens. Examples: 十五 gives 15, 二十三 splits
     * on 十 into 二 and 三 for 23, and 三十 gives 30 because the empty ones part counts as 0. Arabic
     * values outside 1..31, such as 0 or 45, fall through to the Chinese lookup and return null.
     */
    private fun parseChineseOrArabicDay(s: String): Int? {
        val n = s.toIntOrNull()
        if (n != null && n in 1..31) return n
        val cn = mapOf(
            '一' to 1, '二' to 2, '两' to 2, '三' to 3, '四' to 4, '五' to 5,
            '六' to 6, '七' to 7, '八' to 8, '九' to 9
        )
        if (s == "十") return 10
        if (s.startsWith("十")) {
            // A lone leading 十 counts as one ten, so 十 followed by a digit character gives 10 plus
            // that digit, and an unknown second character adds 0.
            val ones = cn[s.getOrNull(1) ?: 'x'] ?: 0
            return 10 + ones
        }
        if (s.contains("十")) {
            val parts = s.split("十")
            // A tens character that is not in the table rejects the whole number.
            val tens = cn[parts[0].firstOrNull() ?: 'x'] ?: return null
            val ones = cn[parts.getOrNull(1)?.firstOrNull() ?: 'x'] ?: 0
            return tens * 10 + ones
        }
        return cn[s.firstOrNull() ?: 'x']
    }

    private fun matchesDayOfMonthRange(text: String): Pair<Int, DayOfMonthAnchor>? {
        // find takes the first N号 anywhere in the text. Unlike matchesCalendarDay, the parsed
        // value is not range-checked again here.
        val regex = Regex("([0-9]{1,2}|[一二三四五六七八九十]{1,3})\\s*号")
        val m = regex.find(text) ?: return null
        val day = parseChineseOrArabicDay(m.groupValues[1]) ?: return null
        // 含“前”视为截至该日，否则视为该日起
        val anchor = if (text.contains("前")) DayOfMonthAnchor.ON_OR_BEFORE else DayOfMonthAnchor.ON_OR_AFTER
        return day to anchor
    }

    private fun matchesCalendarDay(text: String): Pair<Int, Int>? {
        val regex = Regex("([0-9]{1,2}|[一二三四五六七八九十]{1,3})\\s*月\\s*([0-9]{1,2}|[一二三四五六七八九十]{1,3})\\s*日")
        val m = regex.find(text) ?: return null
        val mon = parseChineseOrArabicDay(m.groupValues[1]) ?: return null
        val day = parseChineseOrArabicDay(m.groupValues[2]) ?: return null
        // A Chinese month or day can parse above the limits, for example 九十 as 90, so both values
        // are bounded here.
        if (mon !in 1..12 || day !in 1..31) return null
        return mon to day
    }

    private fun matchesRelativeDay(text: String): Pair<DayKind, TimeSlot>? {
        // 已有时段表达的交给 WithSlot 处理，这里避免与其冲突
        if (extractSlot(text) != null) return null
        // Returns ALL_DAY only to match the shape of the WithSlot variant. normalize ignores this
        // slot.
        val kind = dayOf(text) ?: return null
        return kind to TimeSlot.ALL_DAY
    }

    private fun matchesRelativeDayWithSlot(text: String): Pair<DayKind, TimeSlot>? {
        val slot = extractSlot(text) ?: return null
        val kind = dayOf(text) ?: return null
        return kind to slot
    }

    private fun dayOf(text: String): DayKind? {
        // 更长/更具体优先
        return when {
            // 今晚 is tested on its own because it contains neither 今天 nor 今日. extractSlot then
            // supplies its 18 to 24 slot.
            text.contains("今晚") -> DayKind.TODAY
            text.contains("今天") || text.contains("今日") -> DayKind.TODAY
            text.contains("明天") || text.contains("明日") -> DayKind.TOMORROW
            // 大后天 contains 后天, so it must be excluded here for the next branch to be reachable.
            text.contains("后天") && !text.contains("大后天") -> DayKind.DAY_AFTER_TOMORROW
            text.contains("大后天") -> DayKind.DAY_AFTER_AFTER_TOMORROW
            text.contains("昨天") || text.contains("昨日") -> DayKind.YESTERDAY
            text.contains("前天") || text.contains("前日") -> DayKind.DAY_BEFORE_YESTERDAY
            else -> null
        }
    }

    private fun matchesRelativeWeek(text: String): WeekKind? {
        // 更长/更具体优先
        val isLastLast = text.contains("上上周")
        val isNext = !isLastLast && (text.contains("下周") || text.contains("下星期") || text.contains("下礼拜"))
        val isLast = !isLastLast && !isNext && (
            text.contains("上周") ||
            text.contains("上个星期") || text.contains("上个礼拜") ||
            text.contains("上星期") || text.contains("上礼拜") || text.contains("上一周")
        )
        // THIS_WEEK is the fallback, so a phrase that holds both 本周 and 下周 resolves to NEXT_WEEK.
        val isThis = WEEK_KEYS.any { k -> text.contains(k) }
        return when {
            isLastLast -> WeekKind.LAST_LAST_WEEK
            isNext -> WeekKind.NEXT_WEEK
            isLast -> WeekKind.LAST_WEEK
            isThis -> WeekKind.THIS_WEEK
            else -> null
        }
    }

    private fun matchesRelativeMonth(text: String): MonthKind? {
        // 更长/更具体优先
        val isNext = text.contains("下个月") || text.contains("下个月呢")
        // 上上个月 also contains 上个月, so isLast excludes it. In the when below, NEXT_MONTH is tested
        // first and wins over any other month word.
        val isLastLast = text.contains("上上个月")
        val isLast = !isLastLast && (text.contains("上个月") || isLoneShangYue(text))
        val isThis = text.contains("本月") || text.contains("这个月") || text.contains("这月")
        return when {
            isNext -> MonthKind.NEXT_MONTH
            isLastLast -> MonthKind.LAST_LAST_MONTH
            isLast -> MonthKind.LAST_MONTH
            isThis -> MonthKind.THIS_MONTH
            else -> null
        }
    }

    /**
     * A bare 上月 counts only at the very start of the text. The same pair of characters later in a
     * sentence is not treated as last month.
     */
    private fun isLoneShangYue(text: String): Boolean {
        // “上月”单独出现视为“上个月”，排除“上个月”
        if (!text.startsWith("上月")) return false
        if (text.contains("上个月")) return false
        return text.length <= 2 || text[2] != '个'
    }

    private fun extractSlot(text: String): TimeSlot? {
        // 命中形如 “X点前/后/以后/之前”
        val regex = Regex("([0-9]{1,2}|[一二三四五六七八九十]{1,3})\\s*点\\s*(后|以后|前|之前)?")
        val match = regex.find(text)
        // The hour goes through the day parser, so Arabic hours outside 1..31, such as 0点, give a
        // null hour and skip rules 1 to 3.
        val hour = match?.groupValues?.getOrNull(1)?.let { parseChineseOrArabicDay(it) }
        val anchor = match?.groupValues?.getOrNull(2)
        val isBeforeOrUntil = anchor == "前" || anchor == "之前"

        // 1) 下午3点/下午三点 -> [15,24]；下午3点前 -> [12,15]
        if (text.contains("下午") && hour != null && hour in 1..11) {
            // Examples: 下午3点 gives hours 15 to 24, and 下午3点前 gives 12 to 15. The slot label is the
            // matched text, not the word 下午.
            return if (isBeforeOrUntil) TimeSlot(12, hour + 12, match!!.value) else TimeSlot(hour + 12, 24, match!!.value)
        }
        // 2) 上午5点/上午五点 -> [5,12]；上午10点前 falls to 3) -> [0,10)
        if (text.contains("上午") && hour != null && hour in 1..11 && !isBeforeOrUntil) {
            return TimeSlot(hour, 12, match!!.value)
        }
        // 3) 3点前/3点之前 -> [0,3)
        if (hour != null && anchor != null && hour in 0..24) {
            return if (isBeforeOrUntil) TimeSlot(0, hour, match!!.value) else TimeSlot(hour, 24, match!!.value)
        }

        // 4) 常用时段关键字
        return when {
            text.contains("下午") -> TimeSlot(12, 24, "下午")
            text.contains("上午") -> TimeSlot(6, 12, "上午")
            text.contains("晚上") -> TimeSlot(18, 24, "晚上")
            text.contains("早上") -> TimeSlot(6, 10, "早上")
            text.contains("中午") -> TimeSlot(11, 14, "中午")
            text.contains("今晚") -> TimeSlot(18, 24, "今晚")
            else -> null
        }
    }

    private fun matchesWeekWithSlot(text: String): Pair<WeekKind, TimeSlot>? {
        // Any relative-week word is enough. A phrase that names a specific weekday has already
        // been taken by matchesSingleWeekdayWithSlot, which normalize runs first.
        val kind = matchesRelativeWeek(text) ?: return null
        val slot = extractSlot(text) ?: return null
        return kind to slot
    }

    private fun matchesSingleWeekdayWithSlot(text: String): Triple<WeekKind, String, TimeSlot>? {
        // 周N/星期N/礼拜N + slot；这/本（缺省）  / 下 -> 下周
        val weekdayRegex = Regex("(这|本|下)?周[一二三四五六日天]|(这|本|下)?星期[一二三四五六日天]|(这|本|下)?礼拜[一二三四五六日天]")
        // Any prefix such as 下 only helps the regex match. The weekday is the match's last
        // character, and the week is decided from the whole text below.
        val m = weekdayRegex.find(text) ?: return null
        val weekday = m.value.last().toString()
        val slot = extractSlot(text) ?: return null
        // The week kind is read from the whole text, not from the regex match. 下周三 therefore gives
        // NEXT_WEEK, 上周三 LAST_WEEK, 上上周三 LAST_LAST_WEEK, and a bare 周三 gives THIS_WEEK.
        val kind = matchesRelativeWeek(text) ?: WeekKind.THIS_WEEK
        return Triple(kind, weekday, slot)
    }

    private fun resolveSingleWeekdayWithSlot(
        rawText: String,
        nowMillis: Long,
        tz: TimeZone,
        kind: WeekKind,
        weekdayChar: String,
        slot: TimeSlot
    ): TimeRange {
        val now = Calendar.getInstance(tz).apply { timeInMillis = nowMillis }
        val dowMap = mapOf(
            "一" to Calendar.MONDAY,
            "二" to Calendar.TUESDAY,
            "三" to Calendar.WEDNESDAY,
            "四" to Calendar.THURSDAY,
            "五" to Calendar.FRIDAY,
            "六" to Calendar.SATURDAY,
            "日" to Calendar.SUNDAY,
            "天" to Calendar.SUNDAY
        )
        val targetDow = dowMap[weekdayChar] ?: Calendar.MONDAY
        val base = (now.clone() as Calendar)
        val dowNow = base.get(Calendar.DAY_OF_WEEK)
        // DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so adding 7 before the modulo keeps the
        // value non-negative. For example, Wednesday (4) gives 2 and Sunday (1) gives 6, so Sunday
        // closes the Monday-based week.
        val daysFromMonday = ((dowNow - Calendar.MONDAY + 7) % 7)
        when (kind) {
            WeekKind.THIS_WEEK -> base.add(Calendar.DAY_OF_YEAR, -daysFromMonday)
            WeekKind.NEXT_WEEK -> base.add(Calendar.DAY_OF_YEAR, -daysFromMonday + 7)
            WeekKind.LAST_WEEK -> base.add(Calendar.DAY_OF_YEAR, -daysFromMonday - 7)
            WeekKind.LAST_LAST_WEEK -> base.add(Calendar.DAY_OF_YEAR, -daysFromMonday - 14)
        }
        // The time fields are cleared after the day shift, so mondayMs is midnight of that week's
        // Monday.
        base.set(Calendar.HOUR_OF_DAY, 0)
        base.set(Calendar.MINUTE, 0)
        base.set(Calendar.SECOND, 0)
        base.set(Calendar.MILLISECOND, 0)
        val mondayMs = base.timeInMillis
        // Example: 周日 maps to SUNDAY, so the offset is (1-2+7)%7 = 6, six days after Monday.
        val offset = ((targetDow - Calendar.MONDAY + 7) % 7)
        val dayStart = mondayMs + offset * DAY_MS
        // The slot hours are added as fixed milliseconds. An end hour of 24 gives the next
        // midnight, so 下午 on a Wednesday gives [Wed 12:00, Thu 00:00).
        val start = dayStart + slot.startHour * 3600L * 1000L
        val end = dayStart + slot.endHour * 3600L * 1000L
        return TimeRange(start, end, slot, TimeRange.Granularity.DAY, rawText)
    }

    /**
     * Phrases that mark the current week. The any-check in matchesRelativeWeek uses them only as
     * the lowest-priority choice.
     */
    private val WEEK_KEYS = listOf(
        "这周", "这一周", "这星期", "这礼拜", "本周", "本星期", "本礼拜"
    )
    private val LAST_WEEK_KEYS = listOf(
        "上上周", "上周", "上个星期", "上个礼拜", "上星期", "上礼拜", "上一周"
    )

    private fun resolveWeekRange(
        rawText: String,
        nowMillis: Long,
        tz: TimeZone,
        kind: WeekKind,
        slot: TimeSlot
    ): TimeRange {
        val now = Calendar.getInstance(tz).apply { timeInMillis = nowMillis }
        // 以周一作为一周起始
        val dow = now.get(Calendar.DAY_OF_WEEK)
        // This converts Calendar's Sunday-first numbering to a Monday-first day count. The else
        // branch only exists to make the when exhaustive over Int.
        val daysFromMonday = when (dow) {
            Calendar.SUNDAY -> 6
            Calendar.MONDAY -> 0
            Calendar.TUESDAY -> 1
            Calendar.WEDNESDAY -> 2
            Calendar.THURSDAY -> 3
            Calendar.FRIDAY -> 4
            Calendar.SATURDAY -> 5
            else -> 0
        }
        val base = (now.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            add(Calendar.DAY_OF_YEAR, -daysFromMonday)
        }
        // Each apply changes base in place, but base is read only once per branch, so the shifts
        // do not add up.
        val startMs = when (kind) {
            WeekKind.THIS_WEEK -> base.timeInMillis
            WeekKind.NEXT_WEEK -> base.apply { add(Calendar.DAY_OF_YEAR, 7) }.timeInMillis
            WeekKind.LAST_WEEK -> base.apply { add(Calendar.DAY_OF_YEAR, -7) }.timeInMillis
            WeekKind.LAST_LAST_WEEK -> base.apply { add(Calendar.DAY_OF_YEAR, -14) }.timeInMillis
        }
        // The range always covers the full seven days. The slot is only stored in the TimeRange
        // and does not narrow startMs or endMs.
        val endMs = startMs + 7 * DAY_MS
        return TimeRange(startMs, endMs, slot, TimeRange.Granularity.WEEK, rawText)
    }

    private fun resolveMonthRange(
        rawText: String,
        nowMillis: Long,
        tz: TimeZone,
        kind: MonthKind
    ): TimeRange {
        val now = Calendar.getInstance(tz).apply { timeInMillis = nowMillis }
        // The day is set to 1 before moving months, so a 31st cannot spill into the following
        // month. end then adds one calendar month, which follows each month's real length.
        val start = (now.clone() as Calendar).apply {
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            when (kind) {
                MonthKind.THIS_MONTH -> {}
                MonthKind.NEXT_MONTH -> add(Calendar.MONTH, 1)
                MonthKind.LAST_MONTH -> add(Calendar.MONTH, -1)
                MonthKind.LAST_LAST_MONTH -> add(Calendar.MONTH, -2)
            }
        }
        val end = (start.clone() as Calendar).apply { add(Calendar.MONTH, 1) }
        return TimeRange(start.timeInMillis, end.timeInMillis, TimeSlot.ALL_DAY, TimeRange.Granularity.MONTH, rawText)
    }

    private fun resolveRelativeDayRange(
        rawText: String,
        nowMillis: Long,
        tz: TimeZone,
        day: DayKind,
        slot: TimeSlot
    ): TimeRange {
        // The day shift happens after midnight is set, so start is midnight of the target day, and
        // the range is that whole day even when a narrower slot is passed.
        val now = Calendar.getInstance(tz).apply { timeInMillis = nowMillis }
        // 起始：当日 00:00
        val base = (now.clone() as Calendar).apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            when (day) {
                DayKind.TODAY -> {}
                DayKind.TOMORROW -> add(Calendar.DAY_OF_YEAR, 1)
                DayKind.DAY_AFTER_TOMORROW -> add(Calendar.DAY_OF_YEAR, 2)
                DayKind.DAY_AFTER_AFTER_TOMORROW -> add(Calendar.DAY_OF_YEAR, 3)
                DayKind.YESTERDAY -> add(Calendar.DAY_OF_YEAR, -1)
                DayKind.DAY_BEFORE_YESTERDAY -> add(Calendar.DAY_OF_YEAR, -2)
            }
        }
        val start = base.timeInMillis
        return TimeRange(start, start + DAY_MS, slot, TimeRange.Granularity.DAY, rawText)
    }
}
