/*
 * Turns a free-form Chinese reminder sentence into a ParsedReminder holding a title, an
 * epoch-millisecond trigger time and, for 每天 or 每周 phrases, a repeat type. parseReminder first
 * rewrites the text through three normalizers in a fixed order, then tries a chain of parsers
 * where the first non-null result wins. Each parser matches its own regex and turns hour and
 * minute into numbers through shared helpers. It builds a future moment with buildTriggerTime or
 * buildCalendarTriggerTime and takes the title as what is left once the matched time text is
 * removed. Life-schedule phrases get their clock time from the injected LifeScheduleProvider,
 * which is the only state the parser holds.
 */
package com.evtanor.lifesecretary.domain

import java.util.Calendar

/**
 * Only the three parseLifeSchedule* methods read the provider, so passing a different provider
 * changes the times of anchor phrases and nothing else.
 */
class ReminderParser(
    private val lifeScheduleProvider: LifeScheduleProvider = DefaultLifeScheduleProvider
) {
    /**
     * Returns null when no parser accepts the text. The chain order matters.
     * parseRelativeOneAndHalfHours runs before parseRelativeHours, or "1.5小时后" would match "5小时后"
     * and give five hours. parseCalendarDay runs before parseAbsoluteTime, or "3月5日9点" would be
     * read as today at 9:00. Recurring clock parsers run before the one-off ones, so "每天8点" keeps
     * its DAILY repeat. The default-period parsers come last as a fallback for texts that have no
     * clock at all.
     */
    fun parseReminder(text: String, now: Long = System.currentTimeMillis()): ParsedReminder? {
        // Aliases are expanded first because the later patterns know only the separate day and
        // period words, for example "开会明晚" becomes "开会明天晚上" and then "明天晚上提醒我开会".
        val normalizedText = normalizeTaskFirstReminder(normalizeSplitDayAndClockTask(normalizeColloquialTimeAliases(text.trim())))
        return parseRelativeMinutes(normalizedText, now)
            ?: parseRelativeOneAndHalfHours(normalizedText, now)
            ?: parseRelativeHalfHour(normalizedText, now)
            ?: parseRelativeHours(normalizedText, now)
            ?: parseRecurringDaily(normalizedText, now)
            ?: parseRecurringWeekly(normalizedText, now)
            ?: parseCalendarDay(normalizedText, now)
            ?: parseAbsoluteTime(normalizedText, now)
            ?: parseLifeScheduleDaily(normalizedText, now)
            ?: parseLifeScheduleWeekly(normalizedText, now)
            ?: parseLifeScheduleAbsolute(normalizedText, now)
            ?: parseDefaultPeriodDaily(normalizedText, now)
            ?: parseDefaultPeriodWeekly(normalizedText, now)
            ?: parseDefaultPeriodAbsolute(normalizedText, now)
    }

    /**
     * Splits each short form into a day word and a period word, so "明晚8点" reaches the parsers as
     * "明天晚上8点".
     */
    private fun normalizeColloquialTimeAliases(text: String): String {
        return text
            .replace("明早", "明天早上")
            .replace("今晚", "今天晚上")
            .replace("明晚", "明天晚上")
    }

    // Rewrites "<day><task><period><clock>..." into "<day><period><clock>提醒我<task>".
    private fun normalizeSplitDayAndClockTask(text: String): String {
        // Whitespace is removed before matching, so a rewritten result also loses any spaces that
        // were in the task; an unmatched text is returned as it came in.
        val compact = text.replace(Regex("\\s+"), "")
        if (compact.isEmpty()) return text
        val weekday = "[一二三四五六日天1-7]"
        val dayPrefix = "本周$weekday|这周$weekday|本星期$weekday|这星期$weekday|下周$weekday|下星期$weekday|周$weekday|星期$weekday"
        val periodPattern = "凌晨|早上|上午|中午|下午|晚上"
        val number = "\\d{1,2}|[一二两三四五六七八九十]{1,3}"
        // Groups: 1 day, 2 task before the clock (lazy), 3 period (required), 4 hour, 5 separator,
        // 6 minute, 7 task after the clock. For example, "周五交报告下午3点" becomes "周五下午3点提醒我交报告".
        val pattern = Regex("^($dayPrefix)(.+?)，?($periodPattern)($number)(点|:|：|\\.)(半|一刻|十五|三十|\\d{1,2})?分?(?:提醒我|叫我|提醒)?，?(.+)?$")
        val match = pattern.find(compact) ?: return text
        val rawDay = match.groupValues.getOrNull(1).orEmpty()
        val taskBeforeTime = match.groupValues.getOrNull(2).orEmpty().trim('，', ',', '、')
        val period = match.groupValues.getOrNull(3).orEmpty()
        val hour = match.groupValues.getOrNull(4).orEmpty()
        val separator = match.groupValues.getOrNull(5).orEmpty()
        val minute = match.groupValues.getOrNull(6).orEmpty()
        val taskAfterReminder = match.groupValues.getOrNull(7).orEmpty().trim('，', ',', '、')
        // "本周五" and "这周五" reduce to "周五" here; "下周五" keeps its 下.
        val day = when {
            rawDay.startsWith("本周") || rawDay.startsWith("这周") ||
                rawDay.startsWith("本星期") || rawDay.startsWith("这星期") ->
                rawDay.removePrefix("本").removePrefix("这")
            else -> rawDay
        }
        // Text on both sides of the clock is joined, so "周五交报告下午3点提醒我带电脑" gives the task "交报告带电脑".
        val task = (taskBeforeTime + taskAfterReminder).trim('，', ',', '、')
        // With no task, the text is only a time, so it is left for the parsers to read as written.
        if (day.isBlank() || period.isBlank() || hour.isBlank() || task.isBlank()) return text
        // The separator and raw minute are kept as written because the clock regexes downstream
        // need 点, :, ： or . after the hour and still read 半 and 一刻 themselves.
        val time = day + period + hour + separator + minute
        return time + "提醒我$task"
    }

    // Moves a trailing time phrase ("<task><time>") to the front as "<time>提醒我<task>".
    private fun normalizeTaskFirstReminder(text: String): String {
        val compact = text.replace(Regex("\\s+"), "")
        if (compact.isEmpty()) return text
        // The anchor phrases come from LifeScheduleAnchor, so this tail set follows whatever
        // phrases that enum defines.
        val anchor = lifeScheduleAnchorPattern()
        val period = "凌晨|早上|上午|中午|下午|晚上"
        val weekday = "[一二三四五六日天1-7]"
        val dayPrefix = "今天|明天|后天|大后天|本周$weekday|这周$weekday|下周$weekday|下星期$weekday|周$weekday|星期$weekday"
        val number = "\\d+|[一二两三四五六七八九十]{1,3}"
        // Patterns are tried in order, and the first that matches wins. The
        // day+period and recurring tails must stay ahead of the bare anchor and period tails.
        val tailPatterns = listOf(
            Regex("(?:每周|每星期)$weekday(?:$anchor|$period)$"),
            Regex("(?:以后|今后)?(?:每天|每日)(?:$anchor|$period)$"),
            Regex("(?:一个半(?:个)?小时|一小时半|1\\.5(?:个)?小时)(?:后|以后|之后)$"),
            Regex("(?<![\\d一二两三四五六七八九十]个)半(?:个)?小时(?:后|以后|之后)$"),
            Regex("(?:$number)(?:分钟|小时|个小时|个半小时)(?:后|以后|之后)$"),
            Regex("(?:$dayPrefix)(?:$anchor)$"),
            Regex("(?:$dayPrefix)(?:$period)$"),
            Regex("(?:$anchor)$"),
            Regex("(?:$period)$")
        )
        // Every pattern ends in $, so only a time phrase at the very end counts, and the task is
        // whatever comes before it; "交报告下周五晚上" becomes "下周五晚上提醒我交报告".
        tailPatterns.forEach { pattern ->
            val match = pattern.find(compact) ?: return@forEach
            val time = match.value
            val task = compact.removeSuffix(time).trim()
            // A tail that spans the whole text leaves no task: the text is all time, so it is kept
            // as it is rather than cut by a shorter pattern, which would turn "明天晚上" into today.
            if (task.isEmpty()) return text
            // A tail that is only a period word gets 今天 in front, because
            // parseDefaultPeriodAbsolute needs a day word before the period.
            val completedTime = if (time.matches(Regex("^(?:$period)$"))) "今天$time" else time
            return completedTime + "提醒我$task"
        }
        return text
    }

    /**
     * The clock here needs 点, : or ：, and a dot is not accepted. Because the day text is empty,
     * buildTriggerTime moves a time already past today to tomorrow; at 09:00, "每天8点吃药" gives
     * tomorrow 08:00 with the title "吃药".
     */
    private fun parseRecurringDaily(text: String, now: Long): ParsedReminder? {
        val regex = Regex("(每天|每日)[，,、\\s]*(凌晨|早上|上午|中午|下午|晚上)?[，,、\\s]*(\\d{1,2}|[一二两三四五六七八九十]{1,3})\\s*(?:点|:|：)\\s*(半|一刻|十五|三十|\\d{1,2})?[，,、\\s]*(?:提醒我|叫我|提醒)?")
        val match = regex.find(text) ?: return null
        val period = match.groupValues.getOrNull(2).orEmpty()
        val rawHour = parseChineseNumber(match.groupValues.getOrNull(3).orEmpty()) ?: return null
        val minute = parseMinute(match.groupValues.getOrNull(4).orEmpty()) ?: return null
        val triggerAt = buildTriggerTime("", period, rawHour, minute, now) ?: return null
        return ParsedReminder(
            title = cleanTitle(text, match.value),
            triggerAt = triggerAt,
            repeatType = "DAILY"
        )
    }

    /**
     * Passing "周X" sends buildTriggerTime down its weekday path, so a time already past on today's
     * weekday moves seven days ahead.
     */
    private fun parseRecurringWeekly(text: String, now: Long): ParsedReminder? {
        val regex = Regex("(每周|每星期)([一二三四五六日天1-7])[，,、\\s]*(凌晨|早上|上午|中午|下午|晚上)?[，,、\\s]*(\\d{1,2}|[一二两三四五六七八九十]{1,3})\\s*(?:点|:|：)\\s*(半|一刻|十五|三十|\\d{1,2})?[，,、\\s]*(?:提醒我|叫我|提醒)?")
        val match = regex.find(text) ?: return null
        val weekday = match.groupValues.getOrNull(2).orEmpty()
        val period = match.groupValues.getOrNull(3).orEmpty()
        val rawHour = parseChineseNumber(match.groupValues.getOrNull(4).orEmpty()) ?: return null
        val minute = parseMinute(match.groupValues.getOrNull(5).orEmpty()) ?: return null
        val triggerAt = buildTriggerTime("周$weekday", period, rawHour, minute, now) ?: return null
        return ParsedReminder(
            title = cleanTitle(text, match.value),
            triggerAt = triggerAt,
            repeatType = "WEEKLY"
        )
    }

    private fun parseRelativeMinutes(text: String, now: Long): ParsedReminder? {
        // The suffix group takes everything after "分钟". For example, "10分钟后提醒我关火" gives the title
        // "关火" and now + 600 000 ms. Only when nothing follows is the title derived from the whole
        // text. A length with neither 过 before it nor 后 after it belongs to the task, as in
        // "明天9点开会三十分钟", and is left to the later parsers.
        val regex = Regex("(过|在)?\\s*(\\d+|[一二两三四五六七八九十]{1,3})\\s*分钟\\s*(后|以后|之后)?(?:提醒我|叫我)?(.+)?")
        // "在" by itself is not enough: "在10分钟" with no 后 is rejected, while "过10分钟" is accepted.
        val match = regex.find(text)?.takeIf { it.groupValues[1] == "过" || it.groupValues[3].isNotEmpty() } ?: return null
        // The count is an Int and is multiplied by a Long constant, so the product is computed in
        // Long.
        val minutes = parseChineseNumber(match.groupValues[2]) ?: return null
        // When something follows the match, only that tail becomes the title, and any text before
        // the number is dropped.
        val title = match.groupValues.getOrNull(4).orEmpty().trim()
            .ifEmpty { cleanTitle(text, match.value) }
        return ParsedReminder(
            title = title,
            triggerAt = now + minutes * 60_000L
        )
    }

    private fun parseRelativeHalfHour(text: String, now: Long): ParsedReminder? {
        // The 半 of "两个半小时" is left to parseRelativeHours.
        val regex = Regex("(过|在)?\\s*(?<![\\d一二两三四五六七八九十]个)半\\s*(?:个)?\\s*小时\\s*(后|以后|之后)?(?:提醒我|叫我)?(.+)?")
        // Here group 2 is the 后 suffix, because this pattern has no number group.
        val match = regex.find(text)?.takeIf { it.groupValues[1] == "过" || it.groupValues[2].isNotEmpty() } ?: return null
        val title = match.groupValues.getOrNull(3).orEmpty().trim()
            .ifEmpty { cleanTitle(text, match.value) }
        return ParsedReminder(
            title = title,
            triggerAt = now + 30 * 60_000L
        )
    }

    /**
     * These are the three spellings of ninety minutes, and each becomes now plus 5 400 000 ms.
     */
    private fun parseRelativeOneAndHalfHours(text: String, now: Long): ParsedReminder? {
        val regex = Regex("(过|在)?\\s*(?:一个半(?:个)?小时|一小时半|1\\.5(?:个)?小时)\\s*(后|以后|之后)?(?:提醒我|叫我)?(.+)?")
        val match = regex.find(text)?.takeIf { it.groupValues[1] == "过" || it.groupValues[2].isNotEmpty() } ?: return null
        val title = match.groupValues.getOrNull(3).orEmpty().trim()
            .ifEmpty { cleanTitle(text, match.value) }
        return ParsedReminder(
            title = title,
            triggerAt = now + 90 * 60_000L
        )
    }

    private fun parseRelativeHours(text: String, now: Long): ParsedReminder? {
        // As with minutes, a length needs 过 before it or 后 after it. "两个半小时" adds the half hour.
        val regex = Regex("(过|在)?\\s*(\\d+|[一二两三四五六七八九十]{1,3})\\s*(?:小时|个小时|个(半)小时)\\s*(后|以后|之后)?(?:提醒我|叫我)?(.+)?")
        // Group 3 captures the 半 of "个半小时" and group 4 the 后 suffix, so the test for acceptance
        // looks at group 4.
        val match = regex.find(text)?.takeIf { it.groupValues[1] == "过" || it.groupValues[4].isNotEmpty() } ?: return null
        val hours = parseChineseNumber(match.groupValues[2]) ?: return null
        val title = match.groupValues.getOrNull(5).orEmpty().trim()
            .ifEmpty { cleanTitle(text, match.value) }
        return ParsedReminder(
            title = title,
            triggerAt = now + hours * 60 * 60_000L + (if (match.groupValues[3].isEmpty()) 0L else 30 * 60_000L)
        )
    }

    private fun parseCalendarDay(text: String, now: Long): ParsedReminder? {
        // The month and day accept digits or 一 to 十 numerals, and either 日 or 号 closes the day.
        val dateRegex = Regex("(?:[0-9]{1,2}|[一二三四五六七八九十]{1,3})\\s*月\\s*(?:[0-9]{1,2}|[一二三四五六七八九十]{1,3})\\s*(?:日|号)")
        val dateMatch = dateRegex.find(text) ?: return null
        val dateText = dateMatch.value
        // The month is the text before 月; the day is the text after 月 with 日 or 号 removed. Both go
        // through parseChineseNumber.
        val month = parseChineseNumber(dateText.replace(Regex("月.*"), "")) ?: return null
        val day = parseChineseNumber(dateText.replace(Regex(".*月"), "").replace(Regex("(日|号)"), "")) ?: return null
        // Any day from 1 to 31 passes this check whatever the month is.
        if (month !in 1..12 || day !in 1..31) return null

        // A clock is required after the date, with its separator, so a count in the task such as
        // "买三个礼物" never becomes the hour.
        val timeRegex = Regex("(凌晨|早上|上午|中午|下午|晚上)?\\s*([0-9]{1,2}|[一二两三四五六七八九十]{1,3})\\s*(?:点|:|：|\\.)\\s*(半|一刻|十五|三十|\\d{1,2})?\\s*分?")
        // Only text after the date is searched for the clock, so digits inside the date are never
        // read as the hour.
        val afterDate = text.substring(dateMatch.range.last + 1)
        val timeMatch = timeRegex.find(afterDate) ?: return null
        val period = timeMatch.groupValues.getOrNull(1).orEmpty()
        val rawHourText = timeMatch.groupValues.getOrNull(2).orEmpty()
        val minuteText = timeMatch.groupValues.getOrNull(3).orEmpty()
        val hour = if (rawHourText.isBlank()) {
            defaultHourForPeriod(period) ?: return null
        } else {
            normalizeHour(parseChineseNumber(rawHourText) ?: return null, period)
        }
        val minute = parseMinute(minuteText) ?: 0
        val triggerAt = buildCalendarTriggerTime(month, day, hour, minute, now) ?: return null
        // The date and the clock are cut out one by one, so a task written between them stays in
        // the title.
        val matched = text.replaceFirst(dateText, "")
        return ParsedReminder(
            title = cleanTitle(matched, timeMatch.value),
            triggerAt = triggerAt
        )
    }

    /**
     * The hour may be 24, which the default lenient Calendar turns into 00:00 of the next day. A
     * month and day that is not later than now in the current year is moved to next year.
     */
    private fun buildCalendarTriggerTime(month: Int, day: Int, hour: Int, minute: Int, now: Long): Long? {
        if (hour !in 0..24 || minute !in 0..59) return null
        // A second Calendar keeps the original now for the comparisons, because the first one is
        // changed field by field.
        val nowCalendar = Calendar.getInstance().apply { timeInMillis = now }
        val calendar = Calendar.getInstance().apply {
            timeInMillis = now
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            set(Calendar.YEAR, nowCalendar.get(Calendar.YEAR))
            set(Calendar.MONTH, month - 1)
            set(Calendar.DAY_OF_MONTH, day)
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
        }
        if (calendar.timeInMillis <= nowCalendar.timeInMillis) {
            calendar.set(Calendar.YEAR, nowCalendar.get(Calendar.YEAR) + 1)
        }
        // Returns null if even the moved moment is not after now.
        return calendar.timeInMillis.takeIf { it > nowCalendar.timeInMillis }
    }

    private fun parseAbsoluteTime(text: String, now: Long): ParsedReminder? {
        // The day and period are optional but the clock separator is required. "明天下午3点半开会" gives
        // tomorrow 15:30 with the title "开会".
        val regex = Regex("(今天|明天|后天|大后天|本周[一二三四五六日天1-7]|这周[一二三四五六日天1-7]|下周[一二三四五六日天1-7]|下星期[一二三四五六日天1-7]|周[一二三四五六日天1-7]|星期[一二三四五六日天1-7])?\\s*(凌晨|早上|上午|中午|下午|晚上)?\\s*(\\d{1,2}|[一二两三四五六七八九十]{1,3})\\s*(?:点|:|：|\\.)\\s*(半|一刻|十五|三十|\\d{1,2})?\\s*分?")
        val match = regex.find(text) ?: return null
        val dayText = match.groupValues.getOrNull(1).orEmpty()
        val period = match.groupValues.getOrNull(2).orEmpty()
        val rawHour = parseChineseNumber(match.groupValues.getOrNull(3).orEmpty()) ?: return null
        val minute = parseMinute(match.groupValues.getOrNull(4).orEmpty()) ?: return null

        val triggerAt = buildTriggerTime(dayText, period, rawHour, minute, now) ?: return null
        return ParsedReminder(
            title = cleanTitle(text, match.value),
            triggerAt = triggerAt
        )
    }

    private fun parseLifeScheduleDaily(text: String, now: Long): ParsedReminder? {
        val anchor = lifeScheduleAnchorPattern()
        val regex = Regex("(?:以后|今后)?\\s*(每天|每日)\\s*($anchor)")
        val match = regex.find(text) ?: return null
        // When fromText does not recognise the matched phrase, this parser gives up and the chain
        // goes on.
        val reminderAnchor = LifeScheduleAnchor.fromText(match.groupValues.getOrNull(2).orEmpty()) ?: return null
        val time = lifeScheduleProvider.getTime(reminderAnchor.first)
        // The period is passed as empty, so the provider's hour is used as given, and it must fall
        // within 0 to 23.
        val triggerAt = buildTriggerTime("", "", time.hour, time.minute, now) ?: return null
        return ParsedReminder(
            title = cleanTitle(text, match.value),
            triggerAt = triggerAt,
            repeatType = "DAILY"
        )
    }

    private fun parseLifeScheduleWeekly(text: String, now: Long): ParsedReminder? {
        val anchor = lifeScheduleAnchorPattern()
        val regex = Regex("(?:以后|今后)?\\s*(每周|每星期)([一二三四五六日天1-7])\\s*($anchor)")
        val match = regex.find(text) ?: return null
        val weekday = match.groupValues.getOrNull(2).orEmpty()
        val reminderAnchor = LifeScheduleAnchor.fromText(match.groupValues.getOrNull(3).orEmpty()) ?: return null
        val time = lifeScheduleProvider.getTime(reminderAnchor.first)
        // Here too the provider's hour and minute are used as given, with the weekday handled by
        // buildTriggerTime.
        val triggerAt = buildTriggerTime("周$weekday", "", time.hour, time.minute, now) ?: return null
        return ParsedReminder(
            title = cleanTitle(text, match.value),
            triggerAt = triggerAt,
            repeatType = "WEEKLY"
        )
    }

    private fun parseLifeScheduleAbsolute(text: String, now: Long): ParsedReminder? {
        val anchor = lifeScheduleAnchorPattern()
        // The day word is optional. Without one, a time already past today moves to tomorrow; with
        // 今天, a past time makes the result null.
        val regex = Regex("(今天|明天|后天|大后天|本周[一二三四五六日天1-7]|这周[一二三四五六日天1-7]|下周[一二三四五六日天1-7]|下星期[一二三四五六日天1-7]|周[一二三四五六日天1-7]|星期[一二三四五六日天1-7])?\\s*($anchor)")
        val match = regex.find(text) ?: return null
        val dayText = match.groupValues.getOrNull(1).orEmpty()
        val reminderAnchor = LifeScheduleAnchor.fromText(match.groupValues.getOrNull(2).orEmpty()) ?: return null
        val time = lifeScheduleProvider.getTime(reminderAnchor.first)
        val triggerAt = buildTriggerTime(dayText, "", time.hour, time.minute, now) ?: return null
        return ParsedReminder(
            title = cleanTitle(text, match.value),
            triggerAt = triggerAt
        )
    }

    // Longest phrases first so the alternation prefers the most specific anchor.
    private fun lifeScheduleAnchorPattern(): String {
        // Each phrase is escaped so it matches literally. Sorting longest first matters because an
        // alternation takes the first branch that fits at a position, so a shorter phrase that is
        // a prefix would otherwise win. distinct removes phrases that several anchors share.
        return LifeScheduleAnchor.values()
            .flatMap { it.phrases }
            .distinct()
            .sortedByDescending { it.length }
            .joinToString("|") { Regex.escape(it) }
    }

    private fun parseDefaultPeriodDaily(text: String, now: Long): ParsedReminder? {
        // The negative lookahead rejects a period followed by a clock. A text like "每天晚上25点" that
        // parseRecurringDaily refused therefore does not fall back to a default hour. "每天晚上吃药"
        // gives 20:00 daily.
        val regex = Regex("(?:以后|今后)?\\s*(每天|每日)\\s*(凌晨|早上|上午|中午|下午|晚上)(?!\\s*(?:\\d{1,2}|[一二两三四五六七八九十]{1,3})\\s*(?:点|:|：))")
        val match = regex.find(text) ?: return null
        val period = match.groupValues.getOrNull(2).orEmpty()
        val rawHour = defaultHourForPeriod(period) ?: return null
        // The default hour is already on the 24-hour clock, so no period is passed along.
        val triggerAt = buildTriggerTime("", "", rawHour, 0, now) ?: return null
        return ParsedReminder(
            title = cleanTitle(text, match.value),
            triggerAt = triggerAt,
            repeatType = "DAILY"
        )
    }

    private fun parseDefaultPeriodWeekly(text: String, now: Long): ParsedReminder? {
        val regex = Regex("(?:以后|今后)?\\s*(每周|每星期)([一二三四五六日天1-7])\\s*(凌晨|早上|上午|中午|下午|晚上)(?!\\s*(?:\\d{1,2}|[一二两三四五六七八九十]{1,3})\\s*(?:点|:|：))")
        val match = regex.find(text) ?: return null
        val weekday = match.groupValues.getOrNull(2).orEmpty()
        val period = match.groupValues.getOrNull(3).orEmpty()
        val rawHour = defaultHourForPeriod(period) ?: return null
        val triggerAt = buildTriggerTime("周$weekday", "", rawHour, 0, now) ?: return null
        return ParsedReminder(
            title = cleanTitle(text, match.value),
            triggerAt = triggerAt,
            repeatType = "WEEKLY"
        )
    }

    private fun parseDefaultPeriodAbsolute(text: String, now: Long): ParsedReminder? {
        // Unlike the anchor version, a day word is required here. A bare period reaches this
        // parser only after normalizeTaskFirstReminder has put 今天 in front of it.
        val regex = Regex("(今天|明天|后天|大后天|本周[一二三四五六日天1-7]|这周[一二三四五六日天1-7]|下周[一二三四五六日天1-7]|下星期[一二三四五六日天1-7]|周[一二三四五六日天1-7]|星期[一二三四五六日天1-7])\\s*(凌晨|早上|上午|中午|下午|晚上)(?!\\s*(?:\\d{1,2}|[一二两三四五六七八九十]{1,3})\\s*(?:点|:|：))")
        val match = regex.find(text) ?: return null
        val dayText = match.groupValues.getOrNull(1).orEmpty()
        val period = match.groupValues.getOrNull(2).orEmpty()
        val rawHour = defaultHourForPeriod(period) ?: return null
        val triggerAt = buildTriggerTime(dayText, "", rawHour, 0, now) ?: return null
        return ParsedReminder(
            title = cleanTitle(text, match.value),
            triggerAt = triggerAt
        )
    }

    private fun buildTriggerTime(dayText: String, period: String, rawHour: Int, minute: Int, now: Long): Long? {
        // The raw hour is range-checked before the period is applied, so "晚上12点" passes as 12 and
        // becomes 24 further down.
        if (rawHour !in 0..23 || minute !in 0..59) return null

        val nowCalendar = Calendar.getInstance().apply { timeInMillis = now }
        val calendar = Calendar.getInstance().apply {
            timeInMillis = now
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }

        val explicitToday = dayText == "今天"
        // The next-week flag is read from the raw text, because normalizeWeekdayDayText removes
        // the 下.
        val explicitNextWeek = dayText.startsWith("下周") || dayText.startsWith("下星期")
        val normalizedDayText = normalizeWeekdayDayText(dayText)
        val weekday = parseWeekday(normalizedDayText)
        if (weekday != null) {
            val today = calendar.get(Calendar.DAY_OF_WEEK)
            // For next week, the count is the days to the coming Monday plus the target's offset
            // from Monday. On a Wednesday, "下周五" gives 5 + 4 = 9 days.
            val daysToAdd = if (explicitNextWeek) {
                val daysUntilNextMonday = when (today) {
                    Calendar.SUNDAY -> 1
                    Calendar.MONDAY -> 7
                    Calendar.TUESDAY -> 6
                    Calendar.WEDNESDAY -> 5
                    Calendar.THURSDAY -> 4
                    Calendar.FRIDAY -> 3
                    Calendar.SATURDAY -> 2
                    else -> 7
                }
                val targetOffset = when (weekday) {
                    Calendar.MONDAY -> 0
                    Calendar.TUESDAY -> 1
                    Calendar.WEDNESDAY -> 2
                    Calendar.THURSDAY -> 3
                    Calendar.FRIDAY -> 4
                    Calendar.SATURDAY -> 5
                    Calendar.SUNDAY -> 6
                    else -> 0
                }
                daysUntilNextMonday + targetOffset
            } else {
                (weekday - today + 7) % 7
            }
            calendar.add(Calendar.DAY_OF_YEAR, daysToAdd)
        } else {
            // An empty day or a 今天 day adds nothing.
            val daysToAdd = when (normalizedDayText) {
                "后天" -> 2
                "明天" -> 1
                "大后天" -> 3
                else -> 0
            }
            calendar.add(Calendar.DAY_OF_YEAR, daysToAdd)
        }

        // The value 24 is allowed and the lenient Calendar rolls it to 00:00 of the following day.
        val hour = normalizeHour(rawHour, period).takeIf { it in 0..24 } ?: return null
        calendar.set(Calendar.HOUR_OF_DAY, hour)
        calendar.set(Calendar.MINUTE, minute)

        // A weekday whose time has passed moves one week ahead, and a text with no day word moves
        // one day ahead. 明天, 后天 and 大后天 are never moved.
        if (weekday != null && calendar.timeInMillis <= nowCalendar.timeInMillis) {
            calendar.add(Calendar.DAY_OF_YEAR, 7)
        } else if (weekday == null && dayText.isEmpty() && calendar.timeInMillis <= nowCalendar.timeInMillis) {
            calendar.add(Calendar.DAY_OF_YEAR, 1)
        }

        // An explicit 今天 that has already passed is rejected instead of being moved to tomorrow.
        if (explicitToday && calendar.timeInMillis <= nowCalendar.timeInMillis) return null
        return calendar.timeInMillis.takeIf { it > nowCalendar.timeInMillis }
    }

    /**
     * These hours are on the 24-hour clock and are used when a period comes with no clock.
     */
    private fun defaultHourForPeriod(period: String): Int? {
        return when (period) {
            "凌晨" -> 0
            "早上", "上午" -> 8
            "中午" -> 12
            "下午" -> 15
            "晚上" -> 20
            else -> null
        }
    }

    /**
     * Examples: "下午3" gives 15 and "中午1" gives 13, but "中午11" and "中午12" stay as given. "晚上12"
     * gives 24, midnight at the end of that day. Without a period, "3点" means 03:00.
     */
    private fun normalizeHour(rawHour: Int, period: String): Int {
        // 凌晨, 早上, 上午 and an empty period leave the hour unchanged, so "早上8" gives 8.
        return when (period) {
            "下午" -> if (rawHour < 12) rawHour + 12 else rawHour
            "晚上" -> if (rawHour <= 12) rawHour + 12 else rawHour
            "中午" -> if (rawHour in 1..10) rawHour + 12 else rawHour
            else -> rawHour
        }
    }

    private fun parseWeekday(dayText: String): Int? {
        // The prefix check matters because "今天" also ends in 天, which would otherwise be read as
        // Sunday.
        if (!dayText.startsWith("周") && !dayText.startsWith("星期") && !dayText.startsWith("下周") && !dayText.startsWith("下星期")) return null
        return when (dayText.last()) {
            '1', '一' -> Calendar.MONDAY
            '2', '二' -> Calendar.TUESDAY
            '3', '三' -> Calendar.WEDNESDAY
            '4', '四' -> Calendar.THURSDAY
            '5', '五' -> Calendar.FRIDAY
            '6', '六' -> Calendar.SATURDAY
            '7', '日', '天' -> Calendar.SUNDAY
            else -> null
        }
    }

    /**
     * Removes 本, 这 or 下 so every weekday form reaches parseWeekday as 周X or 星期X.
     */
    private fun normalizeWeekdayDayText(dayText: String): String {
        return when {
            dayText.startsWith("本周") || dayText.startsWith("这周") || dayText.startsWith("下周") -> dayText.removePrefix("本").removePrefix("这").removePrefix("下")
            dayText.startsWith("本星期") || dayText.startsWith("这星期") || dayText.startsWith("下星期") -> dayText.removePrefix("本").removePrefix("这").removePrefix("下")
            else -> dayText
        }
    }

    /**
     * The regexes pass only these four words or up to two digits here, and callers check the range
     * 0 to 59. An empty minute means on the hour.
     */
    private fun parseMinute(value: String): Int? {
        if (value.isEmpty()) return 0
        return when (value) {
            "半" -> 30
            "一刻" -> 15
            "三十" -> 30
            "十五" -> 15
            else -> value.toIntOrNull()
        }
    }

    /**
     * Every occurrence of the time text is removed. 提醒我 is removed before 提醒, so no stray 我 is
     * left behind. The word 提醒 is removed wherever it appears in the task, and an empty result
     * becomes "提醒".
     */
    private fun cleanTitle(text: String, timeText: String): String {
        return text
            .replace(timeText, "")
            .replace("提醒我", "")
            .replace("叫我", "")
            .replace("提醒", "")
            .trim()
            .ifEmpty { "提醒" }
    }

    /**
     * Handles digit strings and numerals up to 九十九; for example "两" gives 2, "十五" gives 15, "二十三"
     * gives 23, and other forms give null.
     */
    private fun parseChineseNumber(value: String): Int? {
        value.toIntOrNull()?.let { return it }
        val map = mapOf(
            '一' to 1, '二' to 2, '两' to 2, '三' to 3, '四' to 4, '五' to 5,
            '六' to 6, '七' to 7, '八' to 8, '九' to 9
        )
        if (value == "十") return 10
        if (value.startsWith("十")) {
            // If the character after 十 is not a numeral it counts as 0, so "十X" gives 10.
            return 10 + (value.getOrNull(1)?.let { map[it] } ?: 0)
        }
        if (value.contains("十")) {
            val parts = value.split("十")
            // Only the first character on each side of 十 is read, and an unknown tens character
            // gives null.
            val tens = parts.getOrNull(0)?.firstOrNull()?.let { map[it] } ?: return null
            val ones = parts.getOrNull(1)?.firstOrNull()?.let { map[it] } ?: 0
            return tens * 10 + ones
        }
        return value.singleOrNull()?.let { map[it] }
    }
}
