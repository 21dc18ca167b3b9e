/*
 * Robolectric tests of the hold-to-talk button on the home page. Every field is built anew for
 * each test: a MockWebServer on loopback, a MainActivity, and the one Button whose content
 * description is the hold-to-talk string. touch() dispatches one event and idles the main looper.
 * record() then writes bytes into the file that pressing created under cache/asr. The tests check
 * that sliding up cancels, that a release uploads base64 audio with the bearer token and fills the
 * input, that the file is removed, and which message shows when the base URL or login is missing.
 */
package com.evtanor.lifesecretary

import android.Manifest
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.Button
import android.widget.TextView
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import java.io.File
import java.net.InetAddress
import java.util.Base64
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class HoldToTalkTest {
    /**
     * Port 0 lets the system pick a free port; server.url("/") is the base URL the tests save into
     * the app's configs.
     */
    private val server = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val app = activity.application as LifeSecretaryApp
    /**
     * single() fails unless exactly one button carries this description.
     */
    private val control = activity.views()
        .filterIsInstance<Button>().single { it.contentDescription == activity.getString(R.string.action_hold_to_talk) }
    private val asrDir = File(activity.cacheDir, "asr")

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun slideUpCancelsThenHoldAndReleaseSendsRecordingAndFillsInput() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        activity.getSharedPreferences("voice_secretary_settings", 0).edit().putBoolean("voice_secretary_enabled", false).commit()
        app.lifeMemorySyncConfig.save(server.url("/").toString())
        app.authConfig.save("token-1", "amy", 1L, 0L, server.url("/").toString())
        // Only one response is queued, and the requestCount checks prove the cancelled hold used
        // none.
        server.enqueue(MockResponse().setBody("""{"ok":true,"text":"身份证在哪","provider":"stub"}"""))

        // Pressing at y=500 and sliding to y=100 moves the finger up 400 pixels. That switches the
        // label to release-to-cancel, and releasing there must leave no file and send no request.
        touch(MotionEvent.ACTION_DOWN, 500f)
        record("cancelled".toByteArray())
        touch(MotionEvent.ACTION_MOVE, 100f)
        assertEquals(activity.getString(R.string.hold_to_talk_release_cancel), control.text)
        touch(MotionEvent.ACTION_UP, 100f)
        assertEquals(activity.getString(R.string.home_voice_compact_hint), control.text)
        assertTrue(asrDir.listFiles().isNullOrEmpty())
        assertEquals(0, server.requestCount)

        touch(MotionEvent.ACTION_DOWN, 500f)
        assertEquals(activity.getString(R.string.hold_to_talk_release), control.text)
        // Must follow ACTION_DOWN, because the recording file only exists once the press has
        // created it.
        record("身份证在哪".toByteArray())
        touch(MotionEvent.ACTION_UP, 500f)
        assertEquals(activity.getString(R.string.hold_to_talk_transcribing), control.text)
        waitUntil { activity.homeInput.text.toString() == "身份证在哪" }

        val request = server.takeRequest()
        assertEquals("/api/v1/asr/transcribe", request.path)
        assertEquals("Bearer token-1", request.getHeader("Authorization"))
        // The audioBase64 field must decode back to exactly the bytes that record() wrote.
        val audio = JSONObject(request.body.readUtf8()).getString("audioBase64")
        assertEquals("身份证在哪", String(Base64.getDecoder().decode(audio)))
        assertEquals(1, server.requestCount)
        assertTrue(asrDir.listFiles().isNullOrEmpty())
        assertEquals(activity.getString(R.string.home_voice_compact_hint), control.text)
        // A question goes straight to the plain-words query.
        assertEquals("身份证在哪", activity.queryInput.text.toString())
    }

    @Test
    fun missingBaseUrlOrLoginShowsTheAsrMessage_andThirtySecondsEndTheHold() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        touch(MotionEvent.ACTION_DOWN, 500f)
        record("明天下午3点开会".toByteArray())
        // The finger stays down through 30 simulated seconds, and the hold must end on its own.
        // With no base URL set, the sync-address message appears, so the later ACTION_UP comes
        // after the hold is already over.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS)
        waitUntil { shownText("请先配置同步服务地址") }
        touch(MotionEvent.ACTION_UP, 500f)

        // A base URL without a login must stop at the login message, with no request sent and the
        // input left empty.
        app.lifeMemorySyncConfig.save(server.url("/").toString())
        touch(MotionEvent.ACTION_DOWN, 500f)
        record("明天下午3点开会".toByteArray())
        touch(MotionEvent.ACTION_UP, 500f)
        waitUntil { shownText("请先登录后再使用语音输入") }
        assertEquals(0, server.requestCount)
        assertEquals("", activity.homeInput.text.toString())

        // Once it works, the earlier error goes.
        activity.getSharedPreferences("voice_secretary_settings", 0).edit().putBoolean("voice_secretary_enabled", false).commit()
        app.authConfig.save("token-1", "amy", 1L, 0L, server.url("/").toString())
        server.enqueue(MockResponse().setBody("""{"ok":true,"text":"明天下午3点开会","provider":"stub"}"""))
        touch(MotionEvent.ACTION_DOWN, 500f)
        record("明天下午3点开会".toByteArray())
        touch(MotionEvent.ACTION_UP, 500f)
        waitUntil { activity.homeInput.text.toString() == "明天下午3点开会" }
        assertTrue(!shownText("请先登录后再使用语音输入"))
    }

    /** Robolectric's recorder writes nothing, so the test plays the microphone. */
    private fun record(bytes: ByteArray) = asrDir.listFiles()!!.single().writeBytes(bytes)

    private fun touch(action: Int, y: Float) {
        val now = SystemClock.uptimeMillis()
        // The down and event times are equal, x is fixed at 10 and the meta state is 0; only the
        // action and y change between calls.
        val event = MotionEvent.obtain(now, now, action, 10f, y, 0)
        control.dispatchTouchEvent(event)
        // After dispatch the event goes back to MotionEvent's pool.
        event.recycle()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Compares whole text for equality, so a TextView that only contains the message does not
     * count.
     */
    private fun shownText(text: String) =
        activity.views().any { it is TextView && it.text.toString() == text }
}
