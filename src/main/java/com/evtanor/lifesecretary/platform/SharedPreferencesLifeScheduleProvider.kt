/*
 * Stores the clock time for each life schedule anchor as minutes since midnight in a private
 * SharedPreferences file. A read of an unset anchor falls back to that anchor's default. Writes
 * are applied asynchronously, and a reset clears every stored value so all anchors read their
 * defaults again.
 */
package com.evtanor.lifesecretary.platform

import android.content.Context
import android.content.SharedPreferences

import com.evtanor.lifesecretary.domain.ClockTime
import com.evtanor.lifesecretary.domain.LifeScheduleAnchor
import com.evtanor.lifesecretary.domain.MutableLifeScheduleProvider

class SharedPreferencesLifeScheduleProvider(
    context: Context,
) : MutableLifeScheduleProvider {
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    override fun getTime(anchor: LifeScheduleAnchor): ClockTime {
        val minutes = prefs.getInt(keyFor(anchor), anchor.defaultTime.toMinutesSinceMidnight())
        return ClockTime.fromMinutesSinceMidnight(minutes)
    }

    override fun setTime(anchor: LifeScheduleAnchor, time: ClockTime) {
        prefs.edit().putInt(keyFor(anchor), time.toMinutesSinceMidnight()).apply()
    }

    override fun resetDefaults() {
        prefs.edit().clear().apply()
    }

    private fun keyFor(anchor: LifeScheduleAnchor): String {
        // This when has no else branch, so it must cover every anchor to compile. A new anchor
        // therefore needs its own key here.
        return when (anchor) {
            LifeScheduleAnchor.BREAKFAST_AFTER -> "breakfast_after_minutes"
            LifeScheduleAnchor.LUNCH_AFTER -> "lunch_after_minutes"
            LifeScheduleAnchor.DINNER_AFTER -> "dinner_after_minutes"
            LifeScheduleAnchor.BEFORE_SLEEP -> "before_sleep_minutes"
        }
    }

    companion object {
        private const val PREFS_NAME = "life_schedule_preferences"
    }
}
