/*
 * Robolectric tests that drive reminder alarms the way the system would, without waiting for real
 * time to pass. Each test saves a reminder through MainActivity, looks up the PendingIntent armed
 * in the shadow AlarmManager by its action, and hands that broadcast straight to ReminderReceiver.
 * Only `main` is real state, set in start(); `app`, the managers and the shadows are getters that
 * read through it, so they must not be used before start() has run. The looper is paused, so
 * background work only lands once a test idles or waits for it.
 */
package com.evtanor.lifesecretary

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.view.View
import android.widget.TextView
import com.evtanor.lifesecretary.domain.Reminder
import com.evtanor.lifesecretary.platform.ReminderAlarmScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class AlarmsTest {
    private lateinit var main: MainActivity
    private val app get() = main.application as LifeSecretaryApp
    private val alarmManager get() = app.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    /**
     * A getter, so each read shows the alarms armed or cancelled since the last one.
     */
    private val alarms get() = shadowOf(alarmManager).scheduledAlarms
    private val notificationManager get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val notifications get() = shadowOf(notificationManager)

    @Before
    fun start() {
        // Granted before the activity is built so that saving a reminder arms its alarms; the
        // permission test below turns it off itself.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * single() fails unless the store holds exactly one reminder, so each test saves into an empty
     * install.
     */
    private fun save(text: String): Reminder {
        main.saveReminder(text)
        return saved().single()
    }

    private fun saved(): List<Reminder> = app.savedReminders()

    /** The alarm armed for [action]; its operation carries the broadcast Android delivers when it fires. */
    private fun alarm(action: String) = alarms.single { shadowOf(it.operation).savedIntent.action == action }

    /**
     * Defaults to the real app; passing refusing() makes every service start inside the receiver
     * throw.
     */
    private fun fire(action: String, context: Context = app) =
        ReminderReceiver().onReceive(context, shadowOf(alarm(action).operation).savedIntent)

    /**
     * Deletion reports back through a callback, so the helper holds until that callback has set
     * the flag.
     */
    private fun delete(reminder: Reminder) {
        var deleted = false
        app.reminderRepository.deleteReminder(reminder) { deleted = true }
        waitUntil { deleted }
    }

    /**
     * findViewsWithText matches substrings without regard to case, so this filter keeps only exact
     * matches; a match that is not a TextView would throw on the cast.
     */
    private fun text(view: View, wanted: String): View? = ArrayList<View>()
        .also { view.findViewsWithText(it, wanted, View.FIND_VIEWS_WITH_TEXT) }
        .firstOrNull { (it as TextView).text.toString() == wanted }

    @Test
    fun executeRingsInForegroundAndAlarmScreenStopsIt() {
        // Robolectric has no alarm tone and mutes the alarm stream: give it one to play.
        ShadowMediaPlayer.addMediaInfo(
            DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
            ShadowMediaPlayer.MediaInfo(60_000, 0),
        )
        (app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0)
        // Every player the code under test creates is collected here, so ringing can be checked
        // without reaching into the service.
        val players = mutableListOf<MediaPlayer>()
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        val ringing = { players.any { it.isPlaying } }
        save("明天下午3点开会")

        // Opened early from the system's next-alarm icon: the reminder shows, silent.
        val early = Robolectric.buildActivity(AlarmActivity::class.java, shadowOf(alarm(EXECUTE).showIntent).savedIntent).setup().get()
        // The alarm's show intent opens AlarmActivity before the reminder is due, and it must
        // display the reminder without starting any sound.
        assertTrue(text(early.window.decorView, "该做：开会") != null && !ringing())

        fire(EXECUTE)
        // Robolectric only records service starts, so the test builds the service from the
        // recorded intent and runs one start command itself (flags 0, startId 1).
        val started = shadowOf(app).nextStartedService
        assertEquals(ReminderAlarmService::class.java.name, started.component?.className)
        Robolectric.buildService(ReminderAlarmService::class.java, started).create().startCommand(0, 1)
        assertTrue(ringing())
        val notification = notifications.allNotifications.single()
        assertEquals(ReminderAlarmService.CHANNEL_ID, notification.channelId)
        assertEquals(Notification.CATEGORY_ALARM, notification.category)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notificationManager.getNotificationChannel(notification.channelId).importance)
        val open = notification.actions.single()
        assertEquals(main.getString(R.string.notification_action_open_app), open.title)
        assertEquals(MainActivity::class.java.name, shadowOf(open.actionIntent).savedIntent.component?.className)

        // The full-screen intent of the alarm notification opens the alarm screen, and its close
        // button must both stop the service and finish the screen.
        val alarmIntent = shadowOf(notification.fullScreenIntent).savedIntent
        assertEquals(AlarmActivity::class.java.name, alarmIntent.component?.className)
        val screen = Robolectric.buildActivity(AlarmActivity::class.java, alarmIntent).setup().get()
        val decor = screen.window.decorView
        assertTrue(text(decor, "开会") != null && text(decor, "该做：开会") != null)
        text(decor, main.getString(R.string.action_close))!!.performClick()
        assertEquals(ReminderAlarmService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        assertTrue(screen.isFinishing && !ringing())
    }

    /** The app as a system that refuses to start its services. */
    private fun refusing() = object : ContextWrapper(app) {
        // Both start paths throw, so the receiver cannot reach a service by either one.
        override fun startForegroundService(service: Intent) = throw IllegalStateException("not allowed")
        override fun startService(service: Intent) = throw IllegalStateException("not allowed")
    }

    @Test
    fun refusedServiceStartFallsBackToAlarmNotification() {
        save("明天下午3点开会")
        fire(EXECUTE, refusing())
        val notification = notifications.allNotifications.single()
        assertEquals(ReminderAlarmService.CHANNEL_ID, notification.channelId)
        assertEquals(AlarmActivity::class.java.name, shadowOf(notification.fullScreenIntent).savedIntent.component?.className)
    }

    @Test
    fun refusedPreReminderLeavesTheDailySeriesAlone() {
        val reminder = save("每天晚上10点关窗")
        fire(PRE, refusing())
        idle()
        assertEquals(0, notifications.allNotifications.size)
        assertEquals(reminder.triggerAt, alarm(EXECUTE).triggerAtTime)
        assertEquals(reminder.triggerAt, saved().single().triggerAt)
    }

    @Test
    fun exactAlarmGrantArmsReminderSavedWhileDenied() {
        // With exact alarms denied, saving arms nothing. The permission-change broadcast must then
        // arm both alarms: the pre-reminder 300,000 ms before triggerAt and the execute alarm at
        // triggerAt.
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        val reminder = save("明天下午5点取快递")
        assertTrue(alarms.isEmpty())
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        app.sendBroadcast(Intent(AlarmManager.ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED))
        waitUntil { alarms.size == 2 }
        assertEquals(reminder.triggerAt - 5 * 60_000, alarm(PRE).triggerAtTime)
        assertEquals(reminder.triggerAt, alarm(EXECUTE).triggerAtTime)
    }

    @Test
    fun preReminderFiveMinutesEarlyStartsPreviewService() {
        val reminder = save("明天下午3点开会")
        assertEquals(reminder.triggerAt - 5 * 60_000, alarm(PRE).triggerAtTime)
        fire(PRE)
        assertEquals(ReminderPreviewService::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }

    @Test
    fun dailyReminderArmsAndSavesTheNextDay() {
        val first = save("每天早上8点吃药").triggerAt
        // One calendar day rather than a fixed 86,400,000 ms, so a daylight-saving change gives 23
        // or 25 hours.
        val next = Calendar.getInstance().apply { timeInMillis = first; add(Calendar.DAY_OF_YEAR, 1) }.timeInMillis
        fire(EXECUTE)
        // The next execute alarm is checked right after onReceive returns, while the stored
        // triggerAt is only waited for.
        assertEquals(next, alarm(EXECUTE).triggerAtTime)
        waitUntil { saved().single().triggerAt == next }
    }

    @Test
    fun bootAndLockedBootRearmFutureReminder() {
        val reminder = save("明天下午3点开会")
        fun rearmedBy(action: String) {
            // Every armed alarm is cancelled first, so only the boot broadcast's rearming can
            // satisfy the wait.
            alarms.forEach { alarmManager.cancel(it.operation!!) }
            app.sendBroadcast(Intent(action))
            waitUntil { alarms.any { it.triggerAtTime == reminder.triggerAt } }
        }
        rearmedBy(Intent.ACTION_BOOT_COMPLETED)
        // Locked boot has no Room: only the direct-boot store still knows the reminder.
        delete(reminder)
        rearmedBy(Intent.ACTION_LOCKED_BOOT_COMPLETED)
    }

    @Test
    fun legacyPrefsRemindersAreImportedOnce() {
        saved() // the app's startup reconcile has run its import on an empty install
        app.getSharedPreferences("life_secretary_reminders", Context.MODE_PRIVATE).edit()
            .remove("room_migration_done") // as an install from before Room left it
            .putString("reminders", """[{"id":"old-1","title":"交电费","rawText":"交电费","triggerAt":1,"createdAt":1}]""")
            .commit()
        // The legacy entry keeps its old id. After it is deleted the store stays empty, which
        // shows the JSON is not imported a second time.
        val imported = saved().single()
        assertEquals("old-1" to "交电费", imported.id to imported.title)
        delete(imported)
        assertTrue(saved().isEmpty())
    }

    private companion object {
        /**
         * The tests look up and fire alarms by these action strings.
         */
        const val EXECUTE = ReminderAlarmScheduler.ACTION_EXECUTE_REMINDER
        const val PRE = ReminderAlarmScheduler.ACTION_PRE_REMINDER
    }
}
