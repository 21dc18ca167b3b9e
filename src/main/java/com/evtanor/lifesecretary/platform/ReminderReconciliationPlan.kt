/*
 * Carries three reminder lists; ReminderReconciler reads only changedReminders and
 * futureReminders.
 */
package com.evtanor.lifesecretary.platform

import com.evtanor.lifesecretary.domain.Reminder

data class ReminderReconciliationPlan(
    val normalizedReminders: List<Reminder>,
    val changedReminders: List<Reminder>,
    val futureReminders: List<Reminder>
)
