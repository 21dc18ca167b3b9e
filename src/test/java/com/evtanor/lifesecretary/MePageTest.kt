package com.evtanor.lifesecretary

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import java.util.Calendar
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class MePageTest {
    private val server = MockWebServer()
    private lateinit var main: MainActivity
    private lateinit var app: LifeSecretaryApp

    @Before
    fun setUp() {
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0)
        main = startMain()
        app = main.application as LifeSecretaryApp
        idle()
        main.showPage(R.string.nav_me)
        idle()
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun loginRefusesBlanksShowsWrongPasswordThenStoresSessionAndLogoutClearsIt() {
        app.lifeMemorySyncConfig.save(server.url("/").toString())
        server.enqueue(MockResponse().setResponseCode(401).setBody("""{"error":"invalid_credentials"}"""))
        server.enqueue(MockResponse().setBody("""{"token":"t1","ownerId":7,"displayName":"小明","expiresAt":0}"""))
        server.enqueue(MockResponse().setBody("""{"ok":true}"""))

        click(R.string.action_login_register_logout)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val (username, password) = views<EditText>(dialog.window!!.decorView)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals("请填写：用户名", ShadowToast.getTextOfLatestToast())
        assertEquals(0, server.requestCount)

        username.setText("xiaoming")
        password.setText("wrongpass")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "用户名或密码错误" }
        assertFalse(app.authRepository.isLoggedIn)

        password.setText("rightpass1")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { !dialog.isShowing }
        assertEquals("t1", app.authConfig.sessionToken())
        assertEquals(app.lifeMemorySyncConfig.baseUrl(), app.authConfig.serverUrl())
        assertTrue(shownTexts().contains("已登录：小明"))

        click(R.string.action_login_register_logout)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { shownTexts().contains("未登录") }
        assertFalse(app.authRepository.isLoggedIn)
        val requests = List(3) { server.takeRequest(5, TimeUnit.SECONDS)!! }
        assertEquals("/api/v1/auth/logout", requests[2].path)
        assertEquals("Bearer t1", requests[2].getHeader("Authorization"))
    }

    @Test
    fun syncServerSavesByKindRefusesUnreadableUrlsAndBlankClears() {
        val cases = listOf(
            "https://Sync.Example/" to (R.string.sync_server_save_success_https to "https://sync.example"),
            "${com.evtanor.lifesecretary.sync.LifeMemorySyncConfig.HTTP_DEV_BASE_URL}/" to
                (R.string.sync_server_save_success_http_dev to com.evtanor.lifesecretary.sync.LifeMemorySyncConfig.HTTP_DEV_BASE_URL),
            "http://127.0.0.1:9" to (R.string.sync_server_save_success_generic to "http://127.0.0.1:9"),
            "sync.example" to (R.string.sync_server_save_invalid to "http://127.0.0.1:9"),
            "http://127.0.0.1 17105" to (R.string.sync_server_save_invalid to "http://127.0.0.1:9"),
            "  " to (R.string.sync_server_save_cleared to ""),
        )
        cases.forEach { (input, expected) ->
            click(R.string.action_configure_sync_service)
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            views<EditText>(dialog.window!!.decorView).single().setText(input)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
            assertEquals(input, main.getString(expected.first), ShadowToast.getTextOfLatestToast())
            assertEquals(input, expected.second, app.lifeMemorySyncConfig.baseUrl())
            assertEquals(input, expected.first == R.string.sync_server_save_invalid, dialog.isShowing)
        }
    }

    @Test
    fun dinnerAnchorSetTo2000MovesTheParsedReminder() {
        click(R.string.action_life_schedule_settings)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val dinner = views<EditText>(dialog.window!!.decorView)[2]
        assertEquals("19:00", dinner.text.toString())
        dinner.setText("2000")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(dialog.isShowing)
        dinner.setText("20:00")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertFalse(dialog.isShowing)

        main.showPage(R.string.nav_home)
        main.saveReminder("晚饭后提醒我吃药")
        val at = Calendar.getInstance().apply { timeInMillis = app.savedReminders().single().triggerAt }
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY))
        assertEquals(0, at.get(Calendar.MINUTE))
    }

    @Test
    fun chosenVoiceIsSentByPreviewAndByReminderPreviewService() {
        val baseUrl = server.url("/").toString()
        app.lifeMemorySyncConfig.save(baseUrl)
        app.authConfig.save("t1", "小明", 7, 0, baseUrl)
        repeat(2) { server.enqueue(MockResponse().setBody("""{"ok":true,"audioHex":"00ff"}""")) }

        click(R.string.dialog_title_voice_secretary_settings)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        views<RadioButton>(dialog.window!!.decorView).single { it.text == main.getString(R.string.voice_secretary_voice_male_qn_qingse) }
            .performClick()
        views<Button>(dialog.window!!.decorView).single { it.text == main.getString(R.string.voice_secretary_preview_button) }
            .performClick()
        assertEquals("male-qn-qingse", voiceOf(server.takeRequest(5, TimeUnit.SECONDS)!!))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()

        val intent = Intent(main, ReminderPreviewService::class.java)
            .putExtra(ReminderPreviewService.EXTRA_TITLE, "吃药")
            .putExtra(ReminderPreviewService.EXTRA_CONTENT, "该吃药了")
        Robolectric.buildService(ReminderPreviewService::class.java, intent).create().startCommand(0, 1)
        assertEquals("male-qn-qingse", voiceOf(server.takeRequest(5, TimeUnit.SECONDS)!!))
    }

    @Test
    fun reliabilityOptionsAndAboutOpenTheirScreens() {
        assertTrue(shownTexts().any { it.startsWith("精确闹钟：") })
        click(R.string.action_reliability_settings)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(main).nextStartedActivity.action)

        click(R.string.action_reliability_settings)
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5)
        assertEquals(main.getString(R.string.dialog_title_reliability_checklist),
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)

        click(R.string.about_official_site_open)
        val view = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse(main.getString(R.string.about_official_site_url)), view.data)
    }

    private fun voiceOf(request: RecordedRequest): String {
        assertEquals("/api/v1/tts/speak", request.path)
        return JSONObject(request.body.readUtf8()).getString("voiceSlotId")
    }

    private inline fun <reified T : View> views(root: View): List<T> = allViews(root).filterIsInstance<T>()

    private fun shownTexts(): List<String> = main.views().filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

    private fun click(text: Int) = main.click(text)
}
