/*
 * For a recurring reminder, computes the next occurrence, pushes it past now, then passes it to
 * the schedule, mirror and optional save callbacks in that order and returns it. A non-recurring
 * reminder, or one with no next occurrence, yields null before any callback runs.
 */
package com.evtanor.lifesecretary.platform

import com.evtanor.lifesecretary.domain.Reminder
import com.evtanor.lifesecretary.domain.ReminderRecurrenceCalculator
import com.evtanor.lifesecretary.domain.ReminderRepeat

object ReminderRecurringRescheduler {
    fun scheduleNextOccurrence(
        reminder: Reminder,
        now: Long = System.currentTimeMillis(),
        scheduleNext: (Reminder) -> Boolean,
        mirrorNext: (Reminder) -> Unit,
        saveNext: ((Reminder) -> Unit)? = null,
    ): Reminder? {
        if (!ReminderRepeat.isRecurring(reminder.repeatType)) return null
        val advanced = ReminderRecurrenceCalculator.advanceToNextOccurrence(reminder) ?: return null
        val normalized = ReminderRecurrenceCalculator.normalizeToFuture(advanced, now)

        scheduleNext(normalized)
        mirrorNext(normalized)
        saveNext?.invoke(normalized)
        return normalized
    }
}
