/*
 * Runs single startup steps of MainActivity against the StandInServer, whose StartupRoutes state
 * each test sets first. Below the minimum version the update check blocks on a forced dialog; at
 * or above it, the check completes. The splash ad shows inside its time window and opens its link,
 * and the ad config is read back as served. The show/hide config starts from its MMKV cache.
 */
package ai.dorravex.app.startup

import ai.dorravex.app.MainActivity
import ai.dorravex.app.MyApplication
import ai.dorravex.app.R
import ai.dorravex.app.flow.FlowEndState
import ai.dorravex.app.flow.TypedWrapper
import ai.dorravex.app.server.StandInServer
import ai.dorravex.app.server.StartupRoutes
import ai.dorravex.app.startStandIn
import ai.dorravex.app.await
import ai.dorravex.app.consentGiven
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.data.model.AppShowHideConfigData
import app.dialog.AppShowHideConfigManager
import app.fenmenix.FenmeNixResponse
import app.fenmenix.UpdateChecker
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class StartupStepsTest {
    private lateinit var server: StandInServer
    /**
     * A getter, so each use reads the StartupRoutes of the server created in setUp.
     */
    private val state get() = StartupRoutes.of(server)

    @Before
    fun setUp() {
        server = startStandIn()
        consentGiven()
    }

    @After
    fun tearDown() = server.close()

    /** Runs the start's step runner with the update check, as notificationPermissionCoroutine builds it. */
    private fun runUpdateStep(activity: MainActivity): Deferred<FlowEndState> {
        // The step runs in the activity's lifecycleScope, on the main looper, so it only advances
        // while that looper is idled below.
        val run = activity.lifecycleScope.async { TypedWrapper(listOf(UpdateChecker { activity.forceUpdate.value })).runSortedSuspend(activity) }
        val until = System.currentTimeMillis() + 10_000
        // Idles until the step finishes or an alert dialog shows, with a 10 s cap; the Deferred is
        // returned either way, so callers check which one happened.
        while (!run.isCompleted && ShadowAlertDialog.getLatestAlertDialog()?.isShowing != true && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10)
        }
        return run
    }

    @Test
    fun belowTheMinimumVersionTheForcedDialogShowsAndItsButtonOpensTheDownload() {
        // 2.4.0 is above the app's own version (Settings shows V 2.3.1), so the forced update
        // applies.
        state.minVersion = "2.4.0"; state.downloadUrl = "https://dl.example/dorravex-2.4.0.apk"
        state.texts["zh_CN"] = "新版本 2.4.0" to "请更新"; state.texts["en_US"] = "Version 2.4.0" to "Please update"
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val run = runUpdateStep(activity)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The step stays suspended while the forced dialog shows.
        assertTrue(dialog.isShowing); assertFalse(run.isCompleted)
        // The title comes from the texts of whichever locale the device runs in, so either one is
        // accepted.
        assertTrue(dialog.findViewById<TextView>(R.id.title_text).text.toString() in listOf("新版本 2.4.0", "Version 2.4.0"))
        dialog.findViewById<TextView>(R.id.update_button).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://dl.example/dorravex-2.4.0.apk", opened.dataString)
    }

    @Test
    fun atOrAboveTheMinimumVersionNothingShowsAndTheStepsComplete() {
        // Equal to the app's own version, which counts as up to date.
        state.minVersion = "2.3.1"; state.downloadUrl = "https://dl.example/dorravex-2.3.1.apk"
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val run = runUpdateStep(activity)
        assertTrue(run.isCompleted)
        assertEquals(FlowEndState.COMPLETED, runBlocking { run.await() })
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun insideItsWindowTheSplashAdShowsAtTheStartAndItsTapOpensTheLink() {
        val now = System.currentTimeMillis()
        state.adImage = "https://img.example/ad.png"; state.adLink = "https://h5.example/#/ad"
        // The ad's window runs from one minute before now to one minute after, so this start falls
        // inside it.
        state.adStart = now - 60_000; state.adEnd = now + 60_000; state.adTimes = 2
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val image = server.await { ShadowAlertDialog.getLatestAlertDialog()?.findViewById<android.view.View>(R.id.float_ad_image) }
        image.performClick()
        // Other activities may have started first, so started intents are drained until the
        // WebActivity one.
        val web = generateSequence { shadowOf(activity).nextStartedActivity }.first { it.component?.className == "ai.dorravex.app.WebActivity" }
        assertEquals("https://h5.example/#/ad", web.getStringExtra("KEY_URL"))
    }

    @Test
    fun theSplashAdConfigIsFetchedWithItsWindowAndDailyCount() {
        val now = System.currentTimeMillis()
        state.adImage = "https://img.example/ad.png"; state.adLink = "https://h5.example/#/ad"
        // adStart is in seconds and adEnd in milliseconds; the asserts below show that both come
        // back exactly as set.
        state.adStart = now / 1000 - 60; state.adEnd = now + 60_000; state.adTimes = 2
        val resp = runBlocking {
            MyApplication.instance.networkClient.get("https://json.example/prd/splash-ad", FenmeNixResponse.serializer())
        }.getOrThrow()
        assertTrue(resp.isSuccess())
        with(resp.data) {
            assertTrue(enable && android)
            assertEquals(now / 1000 - 60, startTime); assertEquals(now + 60_000, endTime); assertEquals(2, times)
            assertEquals("https://img.example/ad.png", imageUrl); assertEquals("https://h5.example/#/ad", linkUrl)
        }
    }

    @Test
    fun theShowHideConfigStartsFromItsCache() {
        MMKV.mmkvWithID("KeyNotClear").encode("app_show_hide_config_json", """{"taskCenter":false}""")
        // Only taskCenter is cached; the other two switches read true.
        assertEquals(AppShowHideConfigData(inviteCode = true, certPage = true, taskCenter = false), AppShowHideConfigManager.config)
    }
}
