/*
 * Calls schedule on each reminder in list order and returns how many calls returned true; an empty
 * list gives 0.
 */
package com.evtanor.lifesecretary.platform

import com.evtanor.lifesecretary.domain.Reminder

object ReminderLockedBootRescheduler {
    fun reschedule(
        reminders: List<Reminder>,
        schedule: (Reminder) -> Boolean
    ): Int {
        var scheduled = 0
        reminders.forEach { reminder ->
            if (schedule(reminder)) scheduled++
        }
        return scheduled
    }
}
