/*
 * Registers up to two alarm-clock alarms per reminder: a pre-reminder PRE_REMINDER_OFFSET_MS
 * before triggerAt and an execute alarm at triggerAt. Each fires a broadcast to ReminderReceiver
 * that carries the reminder's fields as extras, and each has a show intent that opens
 * AlarmActivity. The PendingIntents are told apart by request code: the id's hashCode, plus 20_000
 * for the pre-reminder pair and 10_000 for show intents. cancel rebuilds the same two broadcast
 * PendingIntents, so actions and request codes must stay in step with schedule.
 */
package com.evtanor.lifesecretary.platform

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import android.util.Log
import com.evtanor.lifesecretary.AlarmActivity
import com.evtanor.lifesecretary.ReminderReceiver
import com.evtanor.lifesecretary.domain.Reminder

class ReminderAlarmScheduler(private val context: Context) {
    fun schedule(
        reminder: Reminder,
        includePreReminder: Boolean = true,
        onExactAlarmPermissionNeeded: () -> Unit = {}
    ): Boolean {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // On Android 12 and later without exact-alarm permission, neither alarm is set. The
        // callback runs and false is returned.
        if (!canScheduleExactAlarms()) {
            Log.w(TAG, "Cannot schedule exact alarm for reminder=${reminder.id}")
            onExactAlarmPermissionNeeded()
            return false
        }

        if (includePreReminder) {
            // Example: triggerAt 10:00:00 gives a pre-reminder at 09:55:00. Its request codes are
            // hash+20_000 for the broadcast and hash+30_000 for the show intent.
            val preReminderTrigger = reminder.triggerAt - PRE_REMINDER_OFFSET_MS
            // Separate request code offset keeps the pre-reminder apart from the execute alarm.
            val preClockInfo = AlarmManager.AlarmClockInfo(
                preReminderTrigger,
                showIntentFor(reminder, requestCodeOffset = 20_000)
            )
            // setAlarmClock shows the alarm to the user as an upcoming alarm clock. The show
            // intent is what opens when the user taps it in the system UI.
            alarmManager.setAlarmClock(
                preClockInfo,
                pendingIntentFor(reminder, action = ACTION_PRE_REMINDER, requestCodeOffset = 20_000)
            )
            Log.i(TAG, "Scheduled pre-alarmClock reminder=${reminder.id} triggerAt=$preReminderTrigger action=$ACTION_PRE_REMINDER")
        } else {
            Log.i(TAG, "Skipped pre-alarmClock for reminder=${reminder.id} (content update only)")
        }

        val executeClockInfo = AlarmManager.AlarmClockInfo(
            reminder.triggerAt,
            showIntentFor(reminder)
        )
        // AlarmManager matches alarms by PendingIntent equality, so scheduling the same reminder
        // again replaces its earlier execute alarm instead of adding another.
        alarmManager.setAlarmClock(
            executeClockInfo,
            pendingIntentFor(reminder, action = ACTION_EXECUTE_REMINDER)
        )
        Log.i(TAG, "Scheduled alarmClock reminder=${reminder.id} triggerAt=${reminder.triggerAt} action=$ACTION_EXECUTE_REMINDER")
        return true
    }

    fun cancel(reminder: Reminder) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // PendingIntent equality ignores extras but compares action and request code, so these
        // must match what schedule used.
        alarmManager.cancel(pendingIntentFor(reminder, action = ACTION_PRE_REMINDER, requestCodeOffset = 20_000))
        alarmManager.cancel(pendingIntentFor(reminder, action = ACTION_EXECUTE_REMINDER))
        Log.i(TAG, "Cancelled alarm reminder=${reminder.id} (both phases)")
    }

    fun canScheduleExactAlarms(): Boolean {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Below Android 12 there is no exact-alarm permission to check, so this is always true
        // there.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()
    }

    private fun pendingIntentFor(reminder: Reminder, action: String? = null, requestCodeOffset: Int = 0): PendingIntent {
        val intent = Intent(context, ReminderReceiver::class.java).apply {
            if (action != null) this.action = action
            putExtra(ReminderReceiver.EXTRA_REMINDER_ID, reminder.id)
            putExtra(ReminderReceiver.EXTRA_TITLE, reminder.title)
            putExtra(ReminderReceiver.EXTRA_CONTENT, alarmContentFor(reminder))
            putReminderExtras(reminder)
        }
        // FLAG_UPDATE_CURRENT overwrites the extras of an existing matching PendingIntent with the
        // reminder's current fields.
        return PendingIntent.getBroadcast(
            context,
            requestCodeFor(reminder.id) + requestCodeOffset,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun showIntentFor(reminder: Reminder, requestCodeOffset: Int = 0): PendingIntent {
        val intent = Intent(context, AlarmActivity::class.java).apply {
            // NEW_TASK is needed because the activity is started from outside an activity context.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra(ReminderReceiver.EXTRA_REMINDER_ID, reminder.id)
            putExtra(ReminderReceiver.EXTRA_TITLE, reminder.title)
            putExtra(ReminderReceiver.EXTRA_CONTENT, alarmContentFor(reminder))
            putReminderExtras(reminder)
        }
        return PendingIntent.getActivity(
            context,
            requestCodeFor(reminder.id) + 10_000 + requestCodeOffset,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    private fun alarmContentFor(reminder: Reminder): String {
        val checklist = reminder.checklistItems()
        // Without checklist items the content is only the prefix and title. Otherwise a header
        // follows, then one item per line.
        if (checklist.isEmpty()) return "该做：${reminder.title}"

        return buildString {
            append("该做：${reminder.title}")
            append("\n\n准备清单：")
            checklist.forEach { item ->
                append("\n")
                append(item)
            }
        }
    }

    private fun Intent.putReminderExtras(reminder: Reminder) {
        putExtra(ReminderReceiver.EXTRA_RAW_TEXT, reminder.rawText)
        putExtra(ReminderReceiver.EXTRA_TRIGGER_AT, reminder.triggerAt)
        putExtra(ReminderReceiver.EXTRA_CREATED_AT, reminder.createdAt)
        putExtra(ReminderReceiver.EXTRA_REPEAT_TYPE, reminder.repeatType)
        putExtra(ReminderReceiver.EXTRA_CHECKLIST_TEXT, reminder.checklistText)
        putExtra(ReminderReceiver.EXTRA_REVIEW_TYPE, reminder.reviewType)
        putExtra(ReminderReceiver.EXTRA_REVIEW_NOTE, reminder.reviewNote)
        // The extra is present only when reviewedAt is non-null, so readers must check for it.
        reminder.reviewedAt?.let { putExtra(ReminderReceiver.EXTRA_REVIEWED_AT, it) }
    }

    /**
     * Adding the offsets uses Int arithmetic and may wrap around, but schedule and cancel compute
     * it the same way and get the same codes.
     */
    fun requestCodeFor(reminderId: String): Int = reminderId.hashCode()

    /**
     * Opens the system screen where the user can grant exact-alarm permission, for use when
     * schedule reports it is missing.
     */
    fun exactAlarmSettingsIntent(): Intent =
        Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)

    companion object {
        private const val TAG = "LifeSecretaryAlarm"
        const val ACTION_PRE_REMINDER = "com.evtanor.lifesecretary.action.PRE_REMINDER"
        const val ACTION_EXECUTE_REMINDER = "com.evtanor.lifesecretary.action.EXECUTE_REMINDER"
        // 5 × 60 × 1000 = 300,000 ms.
        const val PRE_REMINDER_OFFSET_MS = 5 * 60 * 1000L
    }
}
