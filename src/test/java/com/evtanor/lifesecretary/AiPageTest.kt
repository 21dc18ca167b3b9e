/*
 * Runs the AI page of MainActivity under Robolectric against a MockWebServer bound to 127.0.0.1.
 * start() points sync and auth settings at the server URL with token-1, can record AI consent,
 * then opens MainActivity and switches to the AI page. Each test types into aiInput, clicks
 * buttons, and checks dialogs, the home and query inputs, visible TextViews and
 * server.requestCount. The looper is paused, so UI work only runs when idle() or waitUntil pumps
 * it.
 */
package com.evtanor.lifesecretary

import android.app.AlertDialog
import android.widget.TextView
import com.evtanor.lifesecretary.ai.AiConsentStore
import com.evtanor.lifesecretary.ai.ScenarioSuggestionPolicy
import java.net.InetAddress
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class AiPageTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own server with an empty
     * response queue.
     */
    private val server = MockWebServer()
    /**
     * A getter, so each use reads the application that the current test's Robolectric environment
     * set up.
     */
    private val app get() = RuntimeEnvironment.getApplication() as LifeSecretaryApp

    @Before
    fun startServer() = server.start(InetAddress.getByName("127.0.0.1"), 0)

    @After
    fun stopServer() = server.shutdown()

    @Test
    fun analyzeAsksConsentFirstFillsHomeInputAndWithdrawalStopsTheNextCall() {
        // There is exactly one queued reply. The final requestCount of 1 shows that the analyze
        // click after withdrawal never reached the server.
        server.enqueue(json("""{"ok":true,"kind":"reminder","candidate":{"title":"开会","timeText":"明天早上8点","repeat":"none"}}"""))
        val main = start(loggedIn = true)
        main.aiInput.setText("明天早上8点提醒我开会")
        main.click(R.string.action_ai_analyze)
        val consent = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(consent.isShowing)
        // The consent dialog opens before any network call, so no request has been made yet.
        assertEquals(0, server.requestCount)

        consent.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The filled text joins timeText and title: "明天早上8点" plus "开会" gives "明天早上8点开会".
        waitUntil { main.homeInput.text.toString() == "明天早上8点开会" }
        val sent = server.takeRequest()
        assertEquals("Bearer token-1", sent.getHeader("Authorization"))
        // The request asks for kind "auto" even though the reply's kind is reminder.
        assertTrue(sent.body.readUtf8().contains("\"kind\":\"auto\""))
        assertTrue(main.shows(main.getString(R.string.ai_candidate_reminder_filled_hint)))
        assertTrue(main.shows(main.getString(R.string.ai_consent_status_enabled)))

        main.click(R.string.ai_consent_withdraw_button)
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(main.shows(main.getString(R.string.ai_consent_status_disabled)))
        main.click(R.string.action_ai_analyze)
        // The sleep followed by idle() gives any background call time to fire, so the request
        // count at the end would catch a stray request.
        Thread.sleep(200)
        idle()
        val again = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(again.isShowing)
        assertEquals(main.getString(R.string.ai_consent_dialog_title), shadowOf(again).title)
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(main.shows(main.getString(R.string.ai_candidate_reminder_filled_hint)))
        assertEquals(1, server.requestCount)
    }

    @Test
    fun checklistCandidateIsAttachedToTheNextSavedReminder() {
        server.enqueue(
            json("""{"ok":true,"kind":"checklist","candidate":{"title":"携带清单","items":[{"name":"钥匙","checked":false},{"name":"钱包","checked":false}]}}"""),
        )
        val main = start(loggedIn = true, consented = true)
        main.aiInput.setText("出门带上钥匙和钱包")
        main.click(R.string.action_ai_analyze)
        waitUntil { main.shows(main.getString(R.string.ai_candidate_checklist_filled_hint)) }

        main.saveReminder("明天早上8点出门带上钥匙和钱包")
        // Each unchecked item becomes a line of the form "[ ] name", in the order the server sent
        // them.
        assertEquals(listOf("[ ] 钥匙", "[ ] 钱包"), app.savedReminders().single().checklistText.lines())
        main.showPage(R.string.nav_reminders)
        // The reminders page shows unchecked items with the □ prefix, not the stored "[ ]" form.
        waitUntil { main.shows("□ 钥匙") && main.shows("□ 钱包") }
    }

    @Test
    fun serverRefusalShowsTheRepositoryMessage() {
        // A bare 401 with no body. The expected message comes from the app, not the server.
        server.enqueue(MockResponse().setResponseCode(401))
        val main = start(loggedIn = true, consented = true)
        main.aiInput.setText("明天早上8点提醒我开会")
        main.click(R.string.action_ai_analyze)
        waitUntil { main.shows("登录状态已失效，请重新登录") }
        // On failure the home input stays empty rather than being partly filled.
        assertEquals("", main.homeInput.text.toString())
    }

    @Test
    fun blankTextIsRefusedAndQuestionsGoToTheMemoryPage() {
        val main = start(loggedIn = true, consented = true)
        // With empty input only a hint appears, with no dialog and no request.
        main.click(R.string.action_ai_analyze)
        assertTrue(main.shows(main.getString(R.string.ai_input_required_hint)))

        // This text is routed to the memory page and copied into queryInput, and the final count
        // shows no request was sent.
        main.aiInput.setText("钥匙放在哪")
        main.click(R.string.action_ai_analyze)
        idle()
        assertEquals(R.string.nav_memory, main.currentPage)
        assertEquals("钥匙放在哪", main.queryInput.text.toString())
        assertEquals(0, server.requestCount)
    }

    @Test
    fun localAssistantFillsHomeInputWithoutServerOrConsent() {
        // Logged out and without consent, the local assistant copies the raw text unchanged, opens
        // no dialog and makes no request.
        val main = start(loggedIn = false)
        main.aiInput.setText("明天早上8点提醒我开会")
        main.click(R.string.action_ai_assistant_mock)
        idle()
        assertEquals("明天早上8点提醒我开会", main.homeInput.text.toString())
        assertTrue(main.shows(main.getString(R.string.ai_candidate_reminder_filled_hint)))
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(0, server.requestCount)
    }

    @Test
    fun aTripThatTakesAnIdCardIsSuggestedAsATrip() {
        assertEquals(ScenarioSuggestionPolicy.ScenarioCategory.TRAVEL, ScenarioSuggestionPolicy.suggest("明天出差记得带身份证")?.scenario)
    }

    /**
     * Login is written before MainActivity starts, and so is consent, so the activity sees both on
     * launch. Recording consent up front lets analyze skip the dialog.
     */
    private fun start(loggedIn: Boolean, consented: Boolean = false): MainActivity {
        if (loggedIn) {
            val url = server.url("/").toString()
            app.lifeMemorySyncConfig.save(url)
            // The token saved here is the one the first test expects in the Bearer header.
            app.authConfig.save("token-1", "alice", 1L, System.currentTimeMillis(), url)
        }
        if (consented) AiConsentStore.forContext(app).recordConsent(consented = true)
        val main = startMain()
        idle()
        main.showPage(R.string.nav_ai)
        idle()
        return main
    }

    /**
     * The JSON content type is set explicitly on every scripted reply.
     */
    private fun json(body: String) = MockResponse().setHeader("Content-Type", "application/json").setBody(body)

    /**
     * Matches whole text exactly, so partial text does not count. Buttons are TextViews too, so
     * their labels count.
     */
    private fun MainActivity.shows(text: String) = views().filterIsInstance<TextView>().any { it.text.toString() == text }
}
