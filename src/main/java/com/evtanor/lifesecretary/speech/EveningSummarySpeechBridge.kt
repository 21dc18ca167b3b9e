/*
 * Builds the evening spoken summary and sends it to SpeechCenter as a detailed summary request.
 * announce() speaks only when hourOfDay is in 18..23 and the day key differs from the last one
 * announced. When reminders and a nonzero time are given, it appends up to five of tomorrow's
 * reminder titles. The last announced day key is the only state kept, so one instance must be
 * reused across calls for the once-per-day check to hold.
 */
package com.evtanor.lifesecretary.speech

import com.evtanor.lifesecretary.domain.Reminder
import com.evtanor.lifesecretary.ui.TodayOverviewPolicy
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EveningSummarySpeechBridge(
    private val center: SpeechCenter = SpeechCenter(),
) {
    private var lastAnnouncedDayKey: String? = null

    fun announce(
        summaryText: String,
        hourOfDay: Int,
        dayKey: String,
        center: SpeechCenter = this.center,
        voiceSlotId: String = "",
        reminders: List<Reminder> = emptyList(),
        nowMillis: Long = 0L,
    ): SpeechResult {
        val baseText = buildSpeakableText(summaryText, hourOfDay)
        if (baseText.isBlank()) {
            return SpeechResult(SpeechDecision.SILENT, "")
        }
        // The day key is recorded only after the hour and text checks pass, so a call outside
        // evening hours does not use up the day's announcement.
        if (!shouldAnnounce(dayKey)) {
            return SpeechResult(SpeechDecision.SILENT, "")
        }
        val tomorrowSegment = buildTomorrowSegment(reminders, nowMillis)
        val text = listOfNotNull(
            baseText.takeIf { it.isNotBlank() },
            tomorrowSegment.takeIf { it.isNotBlank() },
        ).joinToString("。")
        return center.speak(
            SpeechRequest(
                text = text,
                scene = SpeechScene.SUMMARY,
                level = SpeechLevel.DETAIL,
            ),
            voiceSlotId = voiceSlotId,
        )
    }

    internal fun shouldAnnounce(dayKey: String): Boolean {
        if (lastAnnouncedDayKey == dayKey) return false
        lastAnnouncedDayKey = dayKey
        return true
    }

    internal fun buildTomorrowSegment(reminders: List<Reminder>, nowMillis: Long): String {
        if (reminders.isEmpty() || nowMillis == 0L) return ""
        val items = TodayOverviewPolicy.tomorrowItems(reminders, nowMillis)
        if (items.isEmpty()) return ""
        // With seven items, the first five titles are joined by 、 and 等 is appended.
        val names = items.take(5).joinToString("、") { it.title }
        val suffix = if (items.size > 5) "等" else ""
        return "明日安排:$names$suffix"
    }

    companion object {
        internal fun buildSpeakableText(summaryText: String, hourOfDay: Int): String {
            if (hourOfDay !in 18..23) return ""
            return summaryText.trim()
        }

        fun dayKey(nowMillis: Long): String =
            SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(nowMillis))
    }
}
