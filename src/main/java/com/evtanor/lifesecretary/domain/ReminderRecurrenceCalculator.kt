/*
 * Moves recurring reminders forward one step at a time until the trigger lies after now.
 */
package com.evtanor.lifesecretary.domain

import java.util.Calendar
import java.util.Locale

object ReminderRecurrenceCalculator {
    /**
     * Adds calendar days in the default time zone, so wall-clock time is kept; the else return
     * exits the function with null.
     */
    fun nextTriggerAfter(triggerAt: Long, repeatType: String): Long? {
        if (!ReminderRepeat.isRecurring(repeatType)) return null
        return Calendar.getInstance(Locale.CHINA).apply {
            timeInMillis = triggerAt
            when (repeatType) {
                ReminderRepeat.DAILY -> add(Calendar.DAY_OF_YEAR, 1)
                ReminderRepeat.WEEKLY -> add(Calendar.DAY_OF_YEAR, 7)
                else -> return null
            }
        }.timeInMillis
    }

    fun advanceToNextOccurrence(reminder: Reminder): Reminder? {
        val nextTriggerAt = nextTriggerAfter(reminder.triggerAt, reminder.repeatType) ?: return null
        return reminder.copy(
            triggerAt = nextTriggerAt
        )
    }

    /**
     * Daily at yesterday 08:00, now today 09:00: two steps give tomorrow 08:00; a trigger equal to
     * now still advances.
     */
    fun normalizeToFuture(reminder: Reminder, now: Long = System.currentTimeMillis()): Reminder {
        if (!reminder.isRecurring) return reminder
        var current = reminder
        while (current.triggerAt <= now) {
            current = advanceToNextOccurrence(current) ?: return reminder
        }
        return current
    }
}
