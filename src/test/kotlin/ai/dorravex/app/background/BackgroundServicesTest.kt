/*
 * Runs the background work that MyApplication starts against one server kept for the whole class.
 * That server is started before the application, so the cold start's report reaches it. setUp
 * resets the process-wide start counters and subscribes this test to EventBus. tearDown stops
 * notice polling and clears what AppNoticeManager, ClickBackManager, NetworkClient and
 * BackgroundState keep. Most tests trigger some work, then use waitFor until BackgroundState or
 * the UI shows the result, idling the main looper while they poll.
 */
package ai.dorravex.app.background

import ai.dorravex.app.MainActivity
import ai.dorravex.app.MyApplication
import ai.dorravex.app.R
import ai.dorravex.app.net.NetworkClient
import ai.dorravex.app.server.BackgroundState
import ai.dorravex.app.server.StandInServer
import ai.dorravex.app.signIn
import ai.dorravex.app.validateNetwork
import ai.dorravex.app.consentGiven
import analytics.AnalyticsManager
import analytics.AppStartTracker
import android.os.Looper
import android.provider.Settings
import android.view.ViewGroup
import android.widget.TextView
import app.dialog.AppNoticeManager
import app.dialog.ClickBackManager
import app.dialog.ConsentCheckCoroutine
import app.dialog.TimPushRegistrar
import app.helpers.AppStatusHelper
import app.ui.home.BooleanResult
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.*
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowToast
import java.security.MessageDigest
import java.time.Duration

/** The background services that MyApplication starts, each against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class BackgroundServicesTest {
    /**
     * BooleanResult events posted on EventBus, in the order received; only the red-dot test reads
     * them.
     */
    private val redDots = mutableListOf<BooleanResult>()

    @Subscribe
    fun onRedDot(e: BooleanResult) { redDots += e }

    @Before
    fun setUp() {
        validateNetwork()
        consentGiven()
        // The process-wide state that a real start begins with.
        AppStatusHelper.startedCount = 0
        AppStatusHelper.changingConfigCount = 0
        // Cleared so that the first app_start seen in a test can be the cold one.
        AppStartTracker.coldStartSeen = false
        // Registered after the reset and unregistered in tearDown, so no earlier test's instance
        // keeps receiving events.
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        // Stopping the poll keeps this test's timer from sending requests or showing notices
        // during the next test.
        AppNoticeManager.stopPolling()
        AppNoticeManager.notices.clear()
        AppNoticeManager.showCondition = null
        AppNoticeManager.activeItemId = 0
        ClickBackManager.pendingOaidMd5 = null
        NetworkClient.isWafSdkInitialized = false
        BackgroundState.clear()
        // Some tests pause frames; they are resumed here so later tests get layout passes again.
        ShadowChoreographer.setPaused(false)
    }

    /**
     * Checks cond every 20 ms for up to 10 s of wall time. Each round idles the main looper, so
     * callbacks posted to the main thread can run. On timeout the assertion names what was
     * awaited.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Each event is a map of field names; "funname" names the event, such as "app_start" or
     * "openDuration".
     */
    private fun events(name: String) = BackgroundState.events.filter { it["funname"] == name }
    /**
     * The server lives for the whole class, so the notice test compares counts before and after
     * rather than expecting absolute ones.
     */
    private fun requests(path: String) = server.received.count { it.path == path }

    /** Signs in (the WAF flag up first, as the SDK would have it) and gives the user's access token. */
    private fun signedInUser(): String {
        NetworkClient.isWafSdkInitialized = true
        return signIn().accessToken
    }

    @Test
    fun appStartIsColdAtLaunchHotOnALaterForegroundAndTheOpenDurationIsSentOnGoingToTheBackground() {
        // The cold start is reported from the application's own start, before any activity exists.
        waitFor("the cold start") { events("app_start").isNotEmpty() }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Going to the background sends openDuration.
        controller.pause().stop()
        waitFor("openDuration") { events("openDuration").isNotEmpty() }
        // Coming back to the foreground sends the second app_start, which must be "hot".
        controller.start().resume()
        waitFor("the hot start") { events("app_start").size == 2 }

        val (cold, hot) = events("app_start")
        assertEquals(listOf("cold", "hot"), listOf(cold["start_type"], hot["start_type"]))
        assertEquals(listOf("true", "false"), listOf(cold["is_first_day"], hot["is_first_day"]))
        assertEquals("AndroidAPP", cold["platform_type"])
        // app_id is the uuid the app keeps in the "uuid" MMKV store.
        assertEquals(MMKV.mmkvWithID("uuid").decodeString("uuid"), cold["app_id"])
        val duration = events("openDuration").single()
        // The duration must equal end_time minus start_time exactly.
        assertEquals(duration["end_time"]!!.toLong() - duration["start_time"]!!.toLong(), duration["duration"]!!.toLong())

        // View exposure: a view that stays fully visible for its duration fires once.
        var exposures = 0
        val view = TextView(controller.get()).apply { text = "exposed" }
        controller.get().findViewById<ViewGroup>(android.R.id.content)!!.addView(view, 200, 100)
        // Idling lays the view out first, so it is actually visible when tracking starts.
        shadowOf(Looper.getMainLooper()).idle()
        AnalyticsManager.trackView(view, 1000L) { exposures++ }
        // 1100 ms is past the 1000 ms duration, and the callback still ran just once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertEquals(1, exposures)
    }

    @Test
    fun noticesArePolledEvery60SecondsInTheForegroundAndTheReportBarShowsAndCloses() {
        val user = signedInUser()
        // Notices are keyed by the user's access token; messageType 4 is the one that shows the
        // report bar.
        BackgroundState.notices[user] = listOf(buildJsonObject { put("messageType", 4); put("title", "您的报告已完成") })
        // No frames: the bar's insets listener sets its layout params, and Robolectric would lay it out again forever.
        ShadowChoreographer.setPaused(true)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val decor = controller.get().window.decorView
        waitFor("the report bar") { decor.findViewById<TextView>(R.id.tv_report_done) != null }
        assertEquals("您的报告已完成", decor.findViewById<TextView>(R.id.tv_report_done)!!.text.toString())

        // The close only takes the bar off the screen: the next poll, 60 s on, puts it back.
        decor.findViewById<android.view.View>(R.id.iv_notice_close)!!.performClick()
        // The close removes the wrapper at once, without waiting for a poll.
        assertNull(decor.findViewById(R.id.app_notice_layout_wrapper))
        val polled = requests("/medseekcn/app/notice")
        // Moving the looper clock 60 s makes the next poll due. Its reply arrives off the main
        // thread, so waitFor keeps idling until both the request and the bar show up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        waitFor("the next poll") { requests("/medseekcn/app/notice") > polled && decor.findViewById<android.view.View>(R.id.app_notice_layout_wrapper) != null }

        controller.pause().stop()
        // The sleeps give any request already in flight time to reach the server before counting.
        Thread.sleep(200)
        val atBackground = requests("/medseekcn/app/notice")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180))
        Thread.sleep(200)
        // Three polling intervals pass in the background with no new request to the notice path.
        assertEquals(atBackground, requests("/medseekcn/app/notice"))
    }

    @Test
    fun aMessageNoticeShowsItsTitleAndAPatientNoticeItsBodyTenSecondsLater() {
        val user = signedInUser()
        // Type 1 shows its title as a toast. Type 2 fills the two %s in its body from its remark's
        // text before and inside the parentheses.
        BackgroundState.notices[user] = listOf(
            buildJsonObject { put("messageType", 1); put("messageId", 9); put("title", "您有一条新消息") },
            buildJsonObject { put("messageType", 2); put("remark", "张三(13800138000)"); put("body", "已为%s(%s)建档") })
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor("the message") { ShadowToast.getTextOfLatestToast() == "您有一条新消息" }
        // The patient notice appears only after 10 s more on the looper clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        waitFor("the patient notice") { ShadowToast.getTextOfLatestToast() == "已为张三(13800138000)建档" }
    }

    @Test
    fun theChatPopupOfTheOpenChatShowsOnMainActivityOnlyOnceItsConditionHolds() {
        val user = signedInUser()
        // The notice's timeWindow is 77, and its chatId is 5.
        BackgroundState.notices[user] = listOf(buildJsonObject { put("messageType", 3); put("chatId", 5); put("timeWindow", 77) })
        ShadowChoreographer.setPaused(true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        fun popup() = main.get().window.decorView.findViewById<android.view.View>(R.id.layout_popup)
        // The notice's chat is the open one (as sending its question sets it); the next poll takes it up.
        AppNoticeManager.activeItemId = 77
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        // The poll stores the notice as pendingItem even though no popup is shown.
        waitFor("the chat notice") { AppNoticeManager.pendingItem != null }
        // Nothing in the program sets showCondition, so the running app shows no popup.
        assertNull(popup())

        AppNoticeManager.showCondition = { true }
        // With a condition that always holds, refreshPopups shows the pending popup right away.
        AppNoticeManager.refreshPopups()
        assertNotNull(popup())
        // Another activity on top: the popup leaves MainActivity and does not show there.
        main.pause()
        val intent = android.content.Intent(MyApplication.instance, ai.dorravex.app.WebActivity::class.java).putExtra("KEY_URL", "https://h5.example/doc/7")
        val web = Robolectric.buildActivity(ai.dorravex.app.WebActivity::class.java, intent).setup()
        assertNull(popup())
        assertNull(web.get().window.decorView.findViewById(R.id.layout_popup))
        // MainActivity is back on top; the popup was taken away on pause, so the resume brings it
        // back for the close below.
        web.pause(); main.resume()
        // Closed, it stays away on the next resume.
        popup()!!.findViewById<android.view.View>(R.id.iv_close).performClick()
        // This resume would show the popup again if it had not been closed.
        main.pause().resume()
        assertNull(popup())
    }

    @Test
    fun aRecommendedDocPageSendsItsReadTimeWhenClosed() {
        val intent = android.content.Intent(MyApplication.instance, ai.dorravex.app.WebActivity::class.java)
            .putExtra("KEY_URL", "https://h5.example/doc/7").putExtra("KEY_RECOMMEND_ID", "doc-7").putExtra("KEY_RANDOM_ID", "r-1")
        val controller = Robolectric.buildActivity(ai.dorravex.app.WebActivity::class.java, intent).setup()
        // Wall-clock time, so the read_duration reported on close reaches at least 1.
        Thread.sleep(1600)
        // Closing the page sends MedAppDocPageView.
        controller.pause().stop().destroy()
        waitFor("the page view") { events("MedAppDocPageView").isNotEmpty() }
        val view = events("MedAppDocPageView").single()
        assertEquals(listOf("doc-7", "r-1"), listOf(view["click_target"], view["randomId"]))
        assertTrue(view["read_duration"]!!.toInt() >= 1)
    }

    @Test
    fun theRedDotFollowsTheUnreadDeepResearchCount() {
        val user = signedInUser()
        BackgroundState.unreadDeepDocs[user] = 3
        // Each run posts one BooleanResult for the current unread count: 3 posts true, and 0 posts
        // false.
        runBlocking { ConsentCheckCoroutine().run() }
        BackgroundState.unreadDeepDocs[user] = 0
        runBlocking { ConsentCheckCoroutine().run() }
        assertEquals(listOf(BooleanResult(true), BooleanResult(false)), redDots)
    }

    @Test
    fun theClickBackWaitsForTheSigningSdkThenReportsTheActivation() {
        Settings.Secure.putString(MyApplication.instance.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708")
        // oaid_md5 is the lowercase hex MD5 of the ANDROID_ID set above, each byte as two hex
        // digits.
        val md5 = MessageDigest.getInstance("MD5").digest("a1b2c3d4e5f60708".toByteArray()).joinToString("") { "%02x".format(it) }
        NetworkClient.isWafSdkInitialized = false
        // init is run with the WAF flag down, so the click-back has to wait for the SDK.
        MyApplication.instance.init()
        assertEquals(md5, MMKV.mmkvWithID("uuid").decodeString("oaid_md5"))
        // Until TigerTally reports ready (on the main thread), the click-back is held.
        val end = System.currentTimeMillis() + 10_000
        // This loop only sleeps and never idles the main looper, so the SDK's ready report cannot
        // run yet and no click-back may have been sent.
        while (ClickBackManager.pendingOaidMd5 == null) { assertTrue(System.currentTimeMillis() < end); Thread.sleep(10) }
        assertEquals(0, requests("/appcn/xhs/clickBack"))

        // waitFor idles the main looper, which lets the ready report run; the click-back is then
        // sent and the flag is stored.
        waitFor("the activation") { MMKV.mmkvWithID("ClickBackPrefs").decodeBool("app_activation_sent") }
        // The server recorded exactly one click-back for this device's hash.
        assertEquals(listOf(411), BackgroundState.clickBacks[md5])
        assertTrue(NetworkClient.isWafSdkInitialized)
    }

    @Test
    fun theDeviceIsRegisteredForPushWithItsRegistrationId() {
        NetworkClient.isWafSdkInitialized = true
        // register reads the user id from the "token" store, where it is kept as a string.
        MMKV.mmkvWithID("token").encode("user_id", "42")
        TimPushRegistrar.register(MyApplication.instance)
        waitFor("the device registration") { BackgroundState.devices.isNotEmpty() }
        // The registration id is kept in "KeyNotClear", and the server keys its device record by
        // the same id.
        val regId = MMKV.mmkvWithID("KeyNotClear").decodeString("push_registration_id")!!
        val device = BackgroundState.devices.getValue(regId)
        // The id stored as the string "42" is sent as a JSON number.
        assertEquals(42, device["user_id"]!!.jsonPrimitive.int)
        assertEquals(1600145518, device["sdk_app_id"]!!.jsonPrimitive.int)
        assertEquals("2.3.1", device["app_version"]!!.jsonPrimitive.content)
        assertTrue(device["os_version"]!!.jsonPrimitive.content.startsWith("Android "))
    }

    companion object {
        /**
         * Shared by every test in the class; started in startServer and closed in stopServer.
         */
        private lateinit var server: StandInServer

        /** Up before the application starts, so that its cold start reaches it. */
        @BeforeClass @JvmStatic
        fun startServer() { server = StandInServer.start() }

        @AfterClass @JvmStatic
        fun stopServer() { server.close() }
    }
}
