/*
 * Drives MainActivity's memory page under Robolectric with a paused main looper and an injected
 * clock. It checks that memories save and list newest first, that questions are answered from
 * saved memories and reminders, and that sync posts pending memories to a local mock server. setUp
 * fixes `now` and opens the memory page, and each save moves main.clock for that save alone, so
 * every stored timestamp is chosen by the test. Helpers type into the activity's inputs, click
 * buttons by their label, and pump the looper until background repository work lands. The server
 * is started only by logIn, and tearDown shuts it down after every test.
 */
package com.evtanor.lifesecretary

import android.widget.EditText
import android.widget.TextView
import com.evtanor.lifesecretary.domain.LifeMemory
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.LooperMode
import java.net.InetAddress
import java.util.Calendar
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class MemoryPageTest {
    /**
     * Assigned in setUp, so each test gets a fresh activity built at the same fixed time.
     */
    private lateinit var main: MainActivity
    /**
     * A getter rather than a stored value, so it always reads the application of the current
     * activity.
     */
    private val app get() = main.application as LifeSecretaryApp
    private val server = MockWebServer()

    private var now = 0L
    /**
     * One day in milliseconds is 24 × 3,600,000 = 86,400,000. It is used to backdate saves so that
     * their order is fixed.
     */
    private val DAY = 24 * 3600_000L

    @Before
    fun setUp() {
        // Wednesday 16 December 2026, 10:00.
        now = Calendar.getInstance().apply { set(2026, Calendar.DECEMBER, 16, 10, 0, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis
        // startMain sets the clock before the first draw, so even the first page sees `now` rather
        // than the real time.
        main = startMain(now)
        main.showPage(R.string.nav_memory)
        // Runs the looper work posted by the page switch, so the memory page is drawn before any
        // test reads its texts.
        idle()
    }

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun savedMemoriesListNewestFirstAndBlankSavesNothing() {
        // Saves while the memory input is still empty. The hint and the empty-state title must
        // stay on the page, which shows that nothing was stored.
        click(R.string.action_save_memory)
        assertTrue(texts().contains(main.getString(R.string.home_memory_hint)))
        // Waits because the empty-state title appears only after the repository's off-thread load
        // returns.
        waitUntil { texts().contains(main.getString(R.string.empty_memory_title)) }
        assertTrue(texts().contains(main.getString(R.string.action_sync_life_memory_demo)))

        // The two saves are one minute apart, and the later one must be listed first.
        saveMemory("钥匙放在门口鞋柜上", now - 60_000L)
        saveMemory("身份证放在书房抽屉里", now)
        // A summary count of 2 confirms that both saves landed before their order is read.
        waitUntil { texts().contains(main.getString(R.string.page_summary_memory, 2)) }
        val shown = texts()
        // Compares positions in the newline-joined page text: the newer memory must come earlier.
        assertTrue(shown.indexOf("身份证放在书房抽屉里") < shown.indexOf("钥匙放在门口鞋柜上"))
        assertFalse(shown.contains(main.getString(R.string.empty_memory_title)))
    }

    @Test
    fun questionsAreAnsweredFromMemoriesAndReminders() {
        // A query of only a space counts as empty and is answered on the page at once, so no
        // callback or wait is needed.
        main.queryInput.setText(" ")
        main.askMemories()
        assertTrue(texts().contains(main.getString(R.string.memory_query_empty)))

        // Two memories about the same item, saved on different days. The answer must name both
        // places, not only the newest one.
        saveMemory("身份证放在书房抽屉里", now - 2 * DAY)
        saveMemory("身份证复印件在公文包里", now - DAY)
        val where = ask("身份证在哪")
        assertTrue(where, where.contains("书房抽屉") && where.contains("公文包"))

        main.saveReminder("明天下午3点开会")
        main.saveReminder("后天上午10点看牙")
        val answer = ask("明天下午有空吗")
        // Tomorrow's afternoon window opens at 12:00, so the 15:00 meeting leaves 12:00 to 15:00
        // free before it.
        assertTrue(answer, answer.contains("12:00到15:00有空，15:00 开会"))
        assertTrue(texts().contains(answer))
        assertTrue(ask("后天有什么安排").contains("看牙"))
        // Days in date order, each with its weekday; a free day closes at 24:00.
        val week = ask("这周有空吗")
        // `in 0 until` checks two things at once: the line for the day with the 10:00 dental
        // reminder exists (index ≥ 0), and it comes before the following, empty day, which is free
        // until 24:00.
        assertTrue(week, week.indexOf("12月18日 周五: 00:00到10:00有空") in 0 until week.indexOf("12月19日 周六: 00:00到24:00有空。"))
        assertTrue(ask("星期六下午有空吗").contains("12月19日 周六: 12:00到24:00有空"))
        // "Before three" is the afternoon up to 15:00; last week's Wednesday is a week back.
        val beforeThree = ask("明天下午3点前有空吗")
        assertTrue(beforeThree, beforeThree.contains("12:00 ~ 15:00") && !beforeThree.contains("开会"))
        // Moves the clock back one week, so "today" in the reminder resolves to a week before
        // `now`; the clock is restored right after the save.
        main.clock = { now - 7 * DAY }
        main.saveReminder("今天下午4点交周报")
        main.clock = { now }
        assertTrue(ask("上周三下午有什么安排").contains("交周报"))
    }

    @Test
    fun questionsAboutPeopleFindTheNamesAsTyped() {
        saveMemory("Tom来家里吃饭", now - 3 * DAY)
        saveMemory("王经理来公司谈合同", now - 2 * DAY)
        saveMemory("和老张在公园下棋", now - DAY)
        saveMemory("午饭后休息一下", now)
        assertTrue(ask("Tom上次来是哪天").contains("Tom来家里吃饭"))
        assertTrue(ask("王经理上次来是哪天").contains("谈合同"))
        val zhang = ask("找一下老张")
        assertTrue(zhang, zhang.contains("下棋") && !zhang.contains("休息一下"))
    }

    @Test
    fun freeTimeIsPlacedAroundEachDaysOccurrenceOfADailyReminder() {
        // A daily 21:00 reminder plus a Saturday 15:00 one. Each occurrence takes one minute, so
        // the free time resumes at 15:01 and 21:01.
        main.saveReminder("每天晚上9点吃降压药")
        main.saveReminder("周六下午3点带孩子去游泳")
        val answer = ask("周六下午有空吗")
        assertTrue(answer, answer.contains("12:00到15:00有空，15:00 孩子去游泳，15:01到21:00有空，21:00 吃降压药，21:01到24:00有空"))
    }

    @Test
    fun syncPostsPendingMemoryToServerAndMarksItSynced() {
        logIn()
        assertTrue(texts().contains(main.getString(R.string.action_sync_life_memory)))
        saveMemory("身份证放在书房抽屉里", now)
        // The pending count must show the memory as waiting before sync is triggered.
        waitUntil { texts().contains("待同步 1 条") }
        // The id is read from the repository so that the mock ack can name it as localId.
        val id = loadMemories().single().id
        server.enqueue(MockResponse().setBody("""{"acks":[{"localId":"$id","serverId":"srv-1","operation":"UPSERT","syncedAt":$now,"success":true}]}"""))

        click(R.string.action_sync_life_memory)
        // Waits at most 5 seconds; `!!` fails the test if no request arrived in that time.
        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("/api/v1/life-memories/sync", request.path)
        assertEquals("Bearer token-1", request.getHeader("Authorization"))
        assertTrue(request.body.readUtf8().contains("身份证放在书房抽屉里"))
        waitUntil { texts().contains("同步完成：上传 1 条") && texts().contains("待同步 0 条") }
        assertEquals("srv-1", loadMemories().single().serverId)
    }

    @Test
    fun syncAnsweredWith401LogsTheSessionOut() {
        logIn()
        saveMemory("身份证放在书房抽屉里", now)
        server.enqueue(MockResponse().setResponseCode(401).setBody("""{"error":"invalid_token"}"""))

        click(R.string.action_sync_life_memory)
        // After the 401, the page shows the lost-session message, and the memory still counts as
        // pending.
        waitUntil { texts().contains("同步失败：登录已失效，请重新登录") && texts().contains("服务器地址已配置，请先登录账号 · 待同步 1 条") }
        assertFalse(app.authRepository.isLoggedIn)
        assertTrue(texts().contains(main.getString(R.string.action_sync_life_memory_demo)))
        app.savedReminders() // the home page's reload after the logout is drawn once this load is back
        // The other pages follow the session at once, shown or not.
        assertFalse(main.views().filterIsInstance<TextView>().any { it.text.contains("小明") })
    }

    private fun logIn() {
        // Port 0 lets the OS choose a free loopback port, and server.url then gives the real
        // address.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        app.lifeMemorySyncConfig.save(server.url("/").toString())
        // "token-1" is the token expected in the Bearer header. The user name saved here is what
        // the 401 test expects to disappear.
        app.authConfig.save("token-1", "小明", 7L, now, app.lifeMemorySyncConfig.baseUrl())
        // Shows the page again so that it reads the new session and offers the real sync button.
        main.showPage(R.string.nav_memory)
        idle()
    }

    private fun loadMemories(): List<LifeMemory> {
        var loaded: List<LifeMemory>? = null
        // The result arrives by callback off the main thread, and waitUntil pumps the looper until
        // it is set.
        app.lifeMemoryRepository.loadMemories { loaded = it }
        waitUntil { loaded != null }
        return loaded!!
    }

    private fun saveMemory(text: String, at: Long) {
        main.clock = { at }
        main.memoryInput.setText(text)
        click(R.string.action_save_memory)
        // The text appears only once the save is done and the list is redrawn, so the clock is not
        // restored early.
        waitUntil { texts().contains(text) }
        main.clock = { now }
    }

    private fun ask(question: String): String {
        var answer: String? = null
        main.queryInput.setText(question)
        // Uses the callback form, so the answer is taken from the callback and not from the page
        // text.
        main.askMemories { answer = it }
        waitUntil { answer != null }
        return answer!!
    }

    private fun click(text: Int) = main.click(text)

    /**
     * Counts only shown views and leaves out EditTexts, so text typed into an input never passes
     * for a saved memory or an answer.
     */
    private fun texts(): String = main.views().filterIsInstance<TextView>().filter { it.isShown && it !is EditText }.joinToString("\n") { it.text }
}
