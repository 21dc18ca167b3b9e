/*
 * Re-arms reminder alarms when a reschedule broadcast arrives, keeping the broadcast open with
 * goAsync until the work ends. A locked-boot broadcast is served from the direct-boot store before
 * the user unlocks. Any other action first needs the app's full initialization, then lets the
 * reconciler reschedule asynchronously. Each path, including a thrown error, ends in finish,
 * either directly or from the reconciler's completion callback.
 */
package com.evtanor.lifesecretary.platform

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.evtanor.lifesecretary.LifeSecretaryApp

class ReminderRescheduleReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // goAsync keeps the broadcast alive after onReceive returns, because reconciliation
        // completes later in a callback.
        val pendingResult = goAsync()
        val action = intent.action.orEmpty()
        Log.i(TAG, "Received reschedule broadcast action=$action")
        try {
            if (action == Intent.ACTION_LOCKED_BOOT_COMPLETED) {
                val scheduler = ReminderAlarmScheduler(context.applicationContext)
                val directBootStore = DirectBootReminderStore(context.applicationContext)
                val scheduledCount = ReminderLockedBootRescheduler.reschedule(
                    reminders = directBootStore.loadFutureReminders(),
                    schedule = { reminder -> scheduler.schedule(reminder) },
                )
                Log.i(TAG, "Finished locked boot reschedule scheduled=$scheduledCount")
                pendingResult.finish()
                return
            }

            val app = context.applicationContext as LifeSecretaryApp
            // When full initialization is unavailable, nothing is scheduled and the broadcast is
            // released at once.
            if (!app.ensureFullInitialization()) {
                Log.i(TAG, "Skipped Room reschedule before user unlock action=$action")
                pendingResult.finish()
                return
            }
            app.reminderReconciler.reconcileFutureReminders { count ->
                Log.i(TAG, "Finished reschedule action=$action scheduled=$count")
                pendingResult.finish()
            }
        } catch (error: Throwable) {
            Log.e(TAG, "Failed reschedule action=$action", error)
            pendingResult.finish()
        }
    }

    companion object {
        private const val TAG = "LifeSecretaryAlarm"
    }
}
