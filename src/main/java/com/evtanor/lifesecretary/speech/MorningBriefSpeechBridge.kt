/*
 * Builds and speaks a morning brief at most once per day key. The trimmed summary is kept only for
 * hours 5 through 11, and only then is the day key claimed in instance state. Reminder segments
 * from TodayOverviewPolicy are then appended, and one DETAIL-level SUMMARY request goes to
 * SpeechCenter. Because the window and blank checks run before shouldAnnounce, calls outside the
 * window do not use up the day.
 */
package com.evtanor.lifesecretary.speech

import com.evtanor.lifesecretary.domain.Reminder
import com.evtanor.lifesecretary.ui.TodayOverviewPolicy
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 每日简报语音播报。
 *
 * - 仅 05:00~12:00 允许每日简报语音播报；
 * - 同一天只播报一次（事件幂等）；
 * - 所有播报调用统一走 SpeechCenter。
 *
 * 在摘要文案基础上，叠加「今日要点」：今日待办 + 今日重要安排。
 */
class MorningBriefSpeechBridge(private val center: SpeechCenter = SpeechCenter()) {
    /**
     * Only the most recent announced key is kept, per instance, so announcing A, then B, then A
     * again speaks A twice, and a new bridge instance starts with no block.
     */
    private var lastAnnouncedDayKey: String? = null

    /**
     * @param summaryText 简报摘要文案
     * @param hourOfDay 用于 05:00~12:00 窗口判定
     * @param dayKey yyyy-MM-dd（事件幂等）
     * @param voiceSlotId 用户偏好音色配置的 slotId（空=无偏好）
     * @param reminders 提醒列表，用于拼接"今日要点"
     * @param nowMillis 当前时间戳，与 reminders 配合计算待办/重要安排；为 0 时不拼接
     */
    fun announce(
        summaryText: String,
        hourOfDay: Int,
        dayKey: String,
        center: SpeechCenter = this.center,
        voiceSlotId: String = "",
        reminders: List<Reminder> = emptyList(),
        nowMillis: Long = 0L
    ): SpeechResult {
        // 基础引导文案：时段校验 + 空文案保护
        val baseText = buildSpeakableText(summaryText, hourOfDay)
        if (baseText.isBlank()) return SpeechResult(SpeechDecision.SILENT, "")

        // 事件幂等：同一天只播报一次
        if (!shouldAnnounce(dayKey)) return SpeechResult(SpeechDecision.SILENT, "")

        // 今日要点拼接
        // 有重要安排时，拼接"今日有 N 项重要安排,例如:X"（最多3条）
        // 有今日待办时，补充"今日安排:X、Y"（最多5条）
        val importantPart = buildImportantSegment(reminders, nowMillis)
        val todayPart = buildTodayItemsSegment(reminders, nowMillis)

        // Order is summary, then today's pending list, then important items, joined with "。". For
        // example, "早上好", "今日安排:A、B" and "" give "早上好。今日安排:A、B".
        val fullText = listOfNotNull(
            baseText.takeIf { it.isNotBlank() },
            todayPart.takeIf { it.isNotBlank() },
            importantPart.takeIf { it.isNotBlank() }
        ).joinToString("。")

        // 以 DETAIL 级别播报
        return center.speak(
            request = SpeechRequest(
                text = fullText,
                scene = SpeechScene.SUMMARY,
                level = SpeechLevel.DETAIL
            ),
            voiceSlotId = voiceSlotId
        )
    }

    /**
     * The day is marked before speaking, so a call whose playback later fails still blocks the
     * rest of that day.
     */
    internal fun shouldAnnounce(dayKey: String): Boolean {
        if (lastAnnouncedDayKey == dayKey) return false
        lastAnnouncedDayKey = dayKey
        return true
    }

    internal fun buildImportantSegment(reminders: List<Reminder>, nowMillis: Long): String {
        if (reminders.isEmpty() || nowMillis == 0L) return ""
        val important = TodayOverviewPolicy.todayImportantItems(reminders, nowMillis)
        if (important.isEmpty()) return ""
        val titles = important.take(3).joinToString("、") { it.title }
        // With 4 important items, the text gives the count 4, adds "等" after it and lists only the
        // first three titles.
        val more = if (important.size > 3) "等" else ""
        return "今日有 ${important.size} 项重要安排$more,例如:$titles"
    }

    internal fun buildTodayItemsSegment(reminders: List<Reminder>, nowMillis: Long): String {
        if (reminders.isEmpty() || nowMillis == 0L) return ""
        val items = TodayOverviewPolicy.todayPending(reminders, nowMillis)
        if (items.isEmpty()) return ""
        val titles = items.take(5).joinToString("、") { it.title }
        val more = if (items.size > 5) "等" else ""
        return "今日安排:$titles$more"
    }

    companion object {
        internal fun buildSpeakableText(summaryText: String, hourOfDay: Int): String {
            // 5..11 covers 05:00 through 11:59. Hour 12 or hour 4 yields "", which makes announce
            // return SILENT.
            val inWindow = hourOfDay in 5..11
            if (!inWindow) return ""
            return summaryText.trim()
        }

        /**
         * SimpleDateFormat formats in the JVM default time zone, so the key follows the device's
         * local date.
         */
        fun dayKey(nowMillis: Long): String =
            SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(nowMillis))
    }
}
