package ai.dorravex.app.settings

import ai.dorravex.app.MainActivity
import ai.dorravex.app.MyApplication
import ai.dorravex.app.R
import ai.dorravex.app.WebActivity
import ai.dorravex.app.await
import ai.dorravex.app.consentGiven
import ai.dorravex.app.net.NetworkClient
import ai.dorravex.app.server.StandInServer
import ai.dorravex.app.server.login
import ai.dorravex.app.signIn
import ai.dorravex.app.startStandIn
import ai.dorravex.app.ui.login.LoginActivity
import ai.dorravex.app.ui.settings.SettingsActivity
import ai.dorravex.app.ui.settings.SettingsFragment
import android.os.Looper
import android.view.View
import android.widget.TextView
import api.DataResponse
import app.auth.TokenData
import app.auth.TokenParams
import app.auth2.TokenManager
import app.login.LoginEvent
import app.login.LogoutEvent
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The Settings tab (Languages and Contact us in their own tests): SettingsFragment in MainActivity's shell, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private lateinit var server: StandInServer
    private var shell: ActivityController<MainActivity>? = null

    @Before
    fun setUp() { server = startStandIn(); consentGiven() }

    /** The shell ends, so its fragments let go of their EventBus subscriptions. */
    @After
    fun tearDown() { shell?.pause()?.stop()?.destroy(); server.close() }

    private fun settingsTab(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { shell = it }.get()
        main.findViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.nav_settings
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun MainActivity.accountShown() = findViewById<View>(R.id.account_section).visibility == View.VISIBLE
    private fun MainActivity.tap(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun theAccountAndButtonFollowTheSessionOnLoginLogoutAndResume() {
        val main = settingsTab()
        assertFalse(main.accountShown())
        assertEquals("Sign in", main.text(R.id.logout_button))
        assertEquals("English", main.text(R.id.language_label))
        assertEquals("V 2.3.1", main.text(R.id.version_label))

        // Signed in by email: the user's info is fetched and its email shown (it has no mobile), its id saved.
        val session = signIn(email = "nurse@ward.example")
        EventBus.getDefault().post(LoginEvent())
        assertEquals("nurse@ward.example", server.await { main.text(R.id.account_text).ifEmpty { null } })
        assertTrue(main.accountShown())
        assertEquals("Log out", main.text(R.id.logout_button))
        assertEquals(((session.accessToken.hashCode() and 0x7fffffff) % 1_000_000).toString(),
            MMKV.mmkvWithID("token").decodeString("user_id", null))

        EventBus.getDefault().post(LogoutEvent())
        assertFalse(main.accountShown())
        assertEquals("Sign in", main.text(R.id.logout_button))

        // Signed in by phone: its mobile is shown.
        server.login.codes["13800138000"] = "123456"
        runBlocking {
            MyApplication.instance.networkClient.post("https://api.service.example/app/auth/token",
                TokenParams(grantType = "mobile", mobile = "13800138000", verificationCode = "123456"), TokenParams.serializer(),
                DataResponse.serializer(TokenData.serializer())).getOrThrow().data.also { TokenManager.saveToken(it) }
        }
        EventBus.getDefault().post(LoginEvent())
        assertEquals("13800138000", server.await { main.text(R.id.account_text).takeIf { it != "nurse@ward.example" } })

        // The session gone while the app was away: back on the screen, it reads sign in.
        MMKV.mmkvWithID("token").clearAll()
        shell!!.pause().resume()
        assertFalse(main.accountShown())
        assertEquals("Sign in", main.text(R.id.logout_button))
    }

    @Test
    fun logOffAsksFirstAndOnlyTheServersYesEndsTheSession() {
        val first = signIn()
        val main = settingsTab()
        server.await { main.text(R.id.account_text).ifEmpty { null } }
        // The signing SDK ready, as startStandIn left it (an earlier test's SDK start may have reported since).
        NetworkClient.isWafSdkInitialized = true
        fun confirm(row: Int, button: Int) = main.tap(row).let { ShadowDialog.getLatestDialog().apply { findViewById<View>(button).performClick() } }

        assertFalse(confirm(R.id.logout_button, R.id.negativeButton).isShowing)
        assertTrue(server.sent.none { it.path == "/medseekcn/auth/logOff" })

        // The session already ended on the server: it refuses, the error is shown and the app's session stays.
        server.revoke(first.refreshToken)
        assertFalse(confirm(R.id.logout_button, R.id.positiveButton).isShowing)
        assertEquals("Error post: unknown refresh token", server.await { ShadowToast.getTextOfLatestToast()?.takeIf { it.startsWith("Error") } })
        assertEquals(first.refreshToken, MMKV.mmkvWithID("token").decodeString("refreshToken", null))
        assertTrue(main.accountShown())

        // Delete account asks the same; confirmed, the server ends the session (ShellTest), the app clears it and says so.
        signIn()
        confirm(R.id.delete_account_item, R.id.positiveButton)
        assertEquals("Logged off", server.await { ShadowToast.getTextOfLatestToast().takeIf { it == "Logged off" } })
        assertNull(MMKV.mmkvWithID("token").decodeString("refreshToken", null))
        assertFalse(main.accountShown())
        assertEquals("Sign in", main.text(R.id.logout_button))
    }

    @Test
    fun eachRowOpensItsPage() {
        val main = settingsTab()
        val app = shadowOf(main)
        fun open(row: Int) = main.tap(row).let { app.nextStartedActivity }
        fun settingsPage(row: Int) = open(row).also { assertEquals(SettingsActivity::class.java.name, it.component!!.className) }.getIntExtra("KEY_RES_ID", 0)
        fun webPage(row: Int) = open(row).also { assertEquals(WebActivity::class.java.name, it.component!!.className) }.getStringExtra("KEY_URL")!!

        // Signed out, sign in and delete account open the login.
        for (row in listOf(R.id.logout_button, R.id.delete_account_item)) assertEquals(LoginActivity::class.java.name, open(row).component!!.className)
        assertEquals(R.id.login, settingsPage(R.id.notification_item))   // SettingsActivity's key for Languages
        for (row in listOf(R.id.about_item, R.id.support_item, R.id.help_item, R.id.feedback_item)) assertEquals(R.id.contact_us, settingsPage(row))
        assertTrue(webPage(R.id.terms_item).startsWith("https://static.example/UserAgreementCHADorraVex.html?t="))
        assertTrue(webPage(R.id.privacy_item).startsWith("https://static.example/PrivacyPolicyCHADorraVex.html?t="))

        // The drawer's Settings shows the same screen in SettingsActivity (its key routes nowhere: the graph's start); back closes it.
        main.tap(R.id.settings_view)
        val drawn = Robolectric.buildActivity(SettingsActivity::class.java, app.nextStartedActivity).setup()
        val screen = drawn.get()
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.nav_host)!!.childFragmentManager.primaryNavigationFragment is SettingsFragment)
        screen.findViewById<View>(R.id.back_button).performClick()
        assertTrue(screen.isFinishing)
        drawn.pause().stop().destroy()
        // In the tab, back leaves the app as the system's back does.
        main.tap(R.id.back_button)
        assertTrue(main.isFinishing)
    }
}
