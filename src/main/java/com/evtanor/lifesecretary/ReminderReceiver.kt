/*
 * Handles alarm broadcasts by their action. A pre-reminder starts the voice-only
 * ReminderPreviewService. An execute action, an empty action or an unknown action starts
 * ReminderAlarmService. If starting a service throws, any action other than a pre-reminder plays
 * the alarm sound and posts the alarm notification directly. After any non-pre-reminder path, a
 * recurring reminder is rebuilt from the intent extras and handed to ReminderRecurringRescheduler.
 * That call schedules the next alarm, mirrors it into the direct-boot store and saves it to Room
 * when the app can fully initialize.
 */
package com.evtanor.lifesecretary

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.evtanor.lifesecretary.domain.ReminderRepeat
import com.evtanor.lifesecretary.platform.DirectBootReminderStore
import com.evtanor.lifesecretary.platform.ReminderAlarmScheduler
import com.evtanor.lifesecretary.platform.ReminderRecurringRescheduler

class ReminderReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "LifeSecretaryAlarm"
        const val EXTRA_REMINDER_ID = "extra_reminder_id"
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_CONTENT = "extra_content"
        const val EXTRA_RAW_TEXT = "extra_raw_text"
        const val EXTRA_TRIGGER_AT = "extra_trigger_at"
        const val EXTRA_CREATED_AT = "extra_created_at"
        const val EXTRA_REPEAT_TYPE = "extra_repeat_type"
        const val EXTRA_CHECKLIST_TEXT = "extra_checklist_text"
        const val EXTRA_REVIEW_TYPE = "extra_review_type"
        const val EXTRA_REVIEW_NOTE = "extra_review_note"
        const val EXTRA_REVIEWED_AT = "extra_reviewed_at"

        fun showFallbackAlarmNotification(
            context: Context,
            reminderId: String,
            title: String,
            content: String,
        ) {
            // The notification id comes from notificationIdFor(reminderId), the same id the
            // service uses, so posting again for the same reminder replaces the earlier
            // notification instead of stacking.
            NotificationManagerCompat.from(context)
                .notify(ReminderAlarmService.notificationIdFor(reminderId), alarmNotification(context, reminderId, title, content).build())
        }

        /** The alarm notification that both the fallback and ReminderAlarmService post. */
        fun alarmNotification(
            context: Context,
            reminderId: String,
            title: String,
            content: String,
        ): NotificationCompat.Builder {
            // Called before building, since the builder targets CHANNEL_ID; on Android 8 and later
            // a notification posted to a channel that does not exist is not shown.
            ReminderAlarmService.ensureAlarmChannel(context)

            val alarmIntent = Intent(context, AlarmActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtra(EXTRA_REMINDER_ID, reminderId)
                putExtra(EXTRA_TITLE, title)
                putExtra(EXTRA_CONTENT, content)
            }

            // The per-reminder request code keeps PendingIntents for different reminders apart.
            // FLAG_UPDATE_CURRENT refreshes the extras when the same reminder is posted again.
            val alarmPendingIntent = PendingIntent.getActivity(
                context,
                ReminderAlarmService.notificationIdFor(reminderId),
                alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
            )

            // Maximum priority, the alarm category and the full-screen intent let the alarm screen
            // open over the lock screen. Public visibility shows the content there, and
            // auto-cancel removes the notification once it is tapped.
            return NotificationCompat.Builder(context, ReminderAlarmService.CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(NotificationCompat.BigTextStyle().bigText(content))
                .setContentIntent(alarmPendingIntent)
                .setFullScreenIntent(alarmPendingIntent, true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true)
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The content falls back to the title here, whereas ReminderPreviewService builds its own
        // fallback content.
        val reminderId = intent.getStringExtra(EXTRA_REMINDER_ID) ?: System.currentTimeMillis().toString()
        val title = intent.getStringExtra(EXTRA_TITLE) ?: "提醒"
        val content = intent.getStringExtra(EXTRA_CONTENT) ?: title
        // A null action becomes an empty string, which the when below routes to the execute
        // branch.
        val action = intent.action.orEmpty()

        Log.i(TAG, "Received alarm reminder=$reminderId action=$action title=$title")

        // Catching Throwable covers any failure to start the service. The alarm then still sounds,
        // and a notification is still posted, except for a pre-reminder.
        try {
            when (action) {
                ReminderAlarmScheduler.ACTION_PRE_REMINDER -> {
                    ReminderPreviewService.start(context, reminderId, title, content)
                    Log.i(TAG, "Started preview service reminder=$reminderId")
                    // A pre-reminder never reschedules the recurring series.
                    return
                }
                ReminderAlarmScheduler.ACTION_EXECUTE_REMINDER, "" -> {
                    ReminderAlarmService.start(context, reminderId, title, content)
                    Log.i(TAG, "Started foreground alarm service reminder=$reminderId")
                }
                else -> {
                    Log.w(TAG, "Unknown alarm action=$action for reminder=$reminderId; falling back to execute path")
                    ReminderAlarmService.start(context, reminderId, title, content)
                }
            }
        } catch (error: Throwable) {
            Log.e(TAG, "Failed to start alarm service reminder=$reminderId", error)
            // A pre-reminder neither rings nor reschedules the recurring series, on this path either.
            if (action == ReminderAlarmScheduler.ACTION_PRE_REMINDER) return
            AlarmSoundPlayer.play(context)
            showFallbackAlarmNotification(context, reminderId, title, content)
        }

        // Reached after both a successful execute start and the fallback path. The application
        // context is passed so the LifeSecretaryApp cast in saveNext can succeed.
        scheduleNextOccurrenceIfNeeded(context.applicationContext, intent, reminderId, title)
    }

    private fun scheduleNextOccurrenceIfNeeded(
        context: Context,
        intent: Intent,
        reminderId: String,
        title: String,
    ) {
        // A missing repeat type counts as "NONE", and a missing trigger time reads as -1. Either
        // case returns before anything is scheduled: repeatType "NONE", or triggerAt -1, stops
        // here.
        val repeatType = intent.getStringExtra(EXTRA_REPEAT_TYPE) ?: "NONE"
        if (!ReminderRepeat.isRecurring(repeatType)) return
        val triggerAt = intent.getLongExtra(EXTRA_TRIGGER_AT, -1L)
        if (triggerAt <= 0L) return

        val scheduler = ReminderAlarmScheduler(context)
        // createdAt defaults to now when the extra is absent. A null result from the rescheduler
        // ends the method without the success log.
        val nextReminder = ReminderRecurringRescheduler.scheduleNextOccurrence(
            reminder = ReminderReceiverPayload.buildReminder(
                reminderId = reminderId,
                title = title,
                rawText = intent.getStringExtra(EXTRA_RAW_TEXT),
                triggerAt = triggerAt,
                createdAt = intent.getLongExtra(EXTRA_CREATED_AT, System.currentTimeMillis()),
                repeatType = repeatType,
                checklistText = intent.getStringExtra(EXTRA_CHECKLIST_TEXT),
                reviewType = intent.getStringExtra(EXTRA_REVIEW_TYPE),
                reviewNote = intent.getStringExtra(EXTRA_REVIEW_NOTE),
                reviewedAt = if (intent.hasExtra(EXTRA_REVIEWED_AT)) {
                    // hasExtra separates "never reviewed" (null) from a stored 0, which
                    // getLongExtra alone could not tell apart.
                    intent.getLongExtra(EXTRA_REVIEWED_AT, 0L)
                } else {
                    null
                },
            ),
            scheduleNext = { reminder -> scheduler.schedule(reminder) },
            mirrorNext = { reminder ->
                DirectBootReminderStore(context).upsert(reminder)
            },
            saveNext = { reminder ->
                val app = context as? LifeSecretaryApp
                if (app != null && app.ensureFullInitialization()) {
                    // Without full initialization the next alarm is still scheduled and mirrored,
                    // but no Room row is written for it.
                    app.reminderRepository.saveReminderInBackground(reminder) {
                        Log.i(TAG, "Saved next recurring reminder=${reminder.id} triggerAt=${reminder.triggerAt}")
                    }
                } else {
                    Log.i(
                        TAG,
                        "Scheduled next recurring reminder without Room reminder=${reminder.id} triggerAt=${reminder.triggerAt}",
                    )
                }
            },
        ) ?: return
        Log.i(TAG, "Rescheduled recurring reminder=${nextReminder.id} nextTriggerAt=${nextReminder.triggerAt}")
    }
}
