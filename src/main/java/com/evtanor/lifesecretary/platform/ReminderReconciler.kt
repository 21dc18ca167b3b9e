/*
 * Loads all reminders from the repository and has ReminderReconciliationPlanner split out the
 * changed and future ones. It saves only the changed reminders, mirrors the future ones into the
 * direct-boot store, and schedules alarms for each future reminder. All of this runs inside the
 * repository's load callback, and onComplete receives the number of reminders whose scheduling
 * returned true.
 */
package com.evtanor.lifesecretary.platform

import android.util.Log
import com.evtanor.lifesecretary.data.ReminderRepository

class ReminderReconciler(
    private val reminderRepository: ReminderRepository,
    private val reminderAlarmScheduler: ReminderAlarmScheduler,
    private val directBootReminderStore: DirectBootReminderStore
) {
    fun reconcileFutureReminders(onComplete: (Int) -> Unit = {}) {
        reminderRepository.loadRemindersInBackground { reminders ->
            val plan = ReminderReconciliationPlanner.plan(reminders)
            if (plan.changedReminders.isNotEmpty()) {
                reminderRepository.saveRemindersInBackground(plan.changedReminders)
            }
            // This runs whatever scheduling later returns, so the direct-boot copy follows the
            // plan even without exact-alarm permission.
            directBootReminderStore.replaceAll(plan.futureReminders)
            val scheduled = plan.futureReminders.count { reminderAlarmScheduler.schedule(it) }
            Log.i(TAG, "Reconciled reminders total=${reminders.size} future=${plan.futureReminders.size} normalized=${plan.changedReminders.size} scheduled=$scheduled")
            onComplete(scheduled)
        }
    }

    companion object {
        private const val TAG = "LifeSecretaryAlarm"
    }
}
