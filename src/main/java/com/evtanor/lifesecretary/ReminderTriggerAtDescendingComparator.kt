package com.evtanor.lifesecretary

import com.evtanor.lifesecretary.domain.Reminder

/**
 * Sorts reminders by triggerAt from latest to earliest by swapping the compareValues arguments.
 */
class ReminderTriggerAtDescendingComparator : Comparator<Reminder> {
    override fun compare(left: Reminder, right: Reminder): Int =
        compareValues(right.triggerAt, left.triggerAt)
}
