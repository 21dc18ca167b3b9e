/*
 * Normalizes each reminder to its next future occurrence, then splits the result into the full
 * normalized list, the reminders that normalization altered, and those still due after now.
 */
package com.evtanor.lifesecretary.platform

import com.evtanor.lifesecretary.domain.Reminder
import com.evtanor.lifesecretary.domain.ReminderRecurrenceCalculator

object ReminderReconciliationPlanner {
    fun plan(reminders: List<Reminder>, now: Long = System.currentTimeMillis()): ReminderReconciliationPlan {
        val normalizedReminders = reminders.map { ReminderRecurrenceCalculator.normalizeToFuture(it, now) }
        // Each output is compared with the input at the same index, which works because map keeps
        // order.
        val changedReminders = normalizedReminders.filterIndexed { index, reminder -> reminder != reminders[index] }
        val futureReminders = normalizedReminders.filter { it.triggerAt > now }
        return ReminderReconciliationPlan(
            normalizedReminders = normalizedReminders,
            changedReminders = changedReminders,
            futureReminders = futureReminders,
        )
    }
}
