package com.evtanor.lifesecretary

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.evtanor.lifesecretary.domain.Reminder
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/**
 * Opens MainActivity with its clock at [at] before 首页 is first drawn. The default, 10:00 today,
 * is outside both brief windows, so the real hour speaks nothing to a test's server.
 */
fun startMain(
    at: Long = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 10); set(Calendar.MINUTE, 0) }.timeInMillis,
): MainActivity = Robolectric.buildActivity(MainActivity::class.java).apply { get().clock = { at } }.setup().get()

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until [done] holds: the app's repositories and server calls work off the main thread. */
fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        idle()
        if (done()) return
        assertTrue("timed out waiting", System.currentTimeMillis() < end)
        Thread.sleep(20)
    }
}

/** Every view under [root], depth first. */
fun allViews(root: View): List<View> =
    listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { allViews(root.getChildAt(it)) } else emptyList()

fun Activity.views(): List<View> = allViews(window.decorView)

/** Clicks the shown button labelled with the string [text], as a user taps it. */
fun Activity.click(text: Int) {
    views().filterIsInstance<Button>().first { it.isShown && it.text.toString() == getString(text) }.performClick()
    idle()
}

/** Types [text] into the home input and saves it as a user does (J1), then waits for the save. */
fun MainActivity.saveReminder(text: String) {
    homeInput.setText(text)
    saveReminderFromInput()
    waitUntil { homeInput.text.isEmpty() }
}

/** The reminders in Room, read through the app's repository. */
fun LifeSecretaryApp.savedReminders(): List<Reminder> {
    var out: List<Reminder>? = null
    reminderRepository.loadReminders { out = it }
    waitUntil { out != null }
    return out!!
}
