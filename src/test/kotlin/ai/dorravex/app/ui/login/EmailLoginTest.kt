/*
 * Robolectric tests of LoginActivity's email sign-in tab and of the reset-password flow, run
 * against a test server seeded with one known account. open() waits for the email page that the
 * tab pager adds under tag f0. The tests type into its fields and use waitFor from LoginScreens to
 * let server checks, replies and navigation settle. The class is registered with EventBus between
 * setUp and tearDown, so LoginEvent posts land in events. A successful sign-in is checked through
 * the tokens TokenManager stores and the requests the server received.
 */
package ai.dorravex.app.ui.login

import ai.dorravex.app.R
import ai.dorravex.app.server.StandInServer
import ai.dorravex.app.server.login
import ai.dorravex.app.startStandIn
import android.os.Looper
import android.text.InputType
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import app.auth2.TokenManager
import app.login.LoginEvent
import com.google.android.material.tabs.TabLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EmailLoginTest {
    /**
     * A new server for each test, started in setUp and closed in tearDown.
     */
    private lateinit var server: StandInServer
    /**
     * Every LoginEvent that EventBus delivered to onLogin while the test was registered.
     */
    private val events = mutableListOf<LoginEvent>()

    @Subscribe
    fun onLogin(e: LoginEvent) { events += e }

    @Before
    fun setUp() {
        server = startStandIn()
        // Registered before any login, so the event is caught; tearDown unregisters so later posts
        // do not reach this instance.
        EventBus.getDefault().register(this)
        // Seeds the one known account with its password.
        server.login.users["known@dorravex.example"] = "abcd1234"
    }

    @After
    fun tearDown() { EventBus.getDefault().unregister(this); server.close() }

    /** Runs the main looper (debounce, animations, replies) until the condition holds or 10 s pass. */
    private fun open(): Pair<LoginActivity, LoginFragment.EmailLoginFragment> {
        // A fresh LoginActivity; at its start destination the nav host's primary navigation
        // fragment is the LoginFragment.
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment
        val login = host.childFragmentManager.primaryNavigationFragment as LoginFragment
        lateinit var page: LoginFragment.EmailLoginFragment
        // The email page is looked up under tag f0 and kept in page, and the wait ends only once
        // its binding exists.
        waitFor("the email page") { (login.childFragmentManager.findFragmentByTag("f0") as? LoginFragment.EmailLoginFragment)?.also { page = it }?.binding != null }
        return activity to page
    }

    @Test
    fun tabsAndTheEmailCheckWhileTyping() {
        val (activity, page) = open()
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(listOf("Email", "Sign up"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val b = page.binding!!
        // Only the first step shows at the start.
        assertEquals(View.GONE, b.secondStepLayout.visibility)

        // A malformed address shows the local format error, and Continue stays disabled.
        b.etEmail.setText("not-an-email")
        waitFor("the format error") { b.emailError.visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.lg_invalid_email), b.emailError.text.toString())
        assertFalse(b.continueButton.isEnabled)

        b.etEmail.setText("new@dorravex.example")
        // A well-formed but unknown email is refused with the server's message.
        waitFor("the server's answer for an unknown email") { b.emailError.text.contains("not registered") }
        assertFalse(b.continueButton.isEnabled)

        b.etEmail.setText("known@dorravex.example")
        // Continue is enabled only for a known email, and emailLabel repeats that email.
        waitFor("Continue for a known email") { b.continueButton.isEnabled }
        assertEquals(View.GONE, b.emailError.visibility)
        assertEquals("known@dorravex.example", b.emailLabel.text.toString())
    }

    @Test
    fun panelsEyeAndPasswordRule() {
        val (_, page) = open()
        val b = page.binding!!
        // Continue shows the password panel and hides the email panel; ivExtra switches them back.
        b.continueButton.performClick()
        waitFor("the password panel") { b.secondStepLayout.visibility == View.VISIBLE && b.firstStepLayout.visibility == View.GONE }
        b.ivExtra.performClick()
        waitFor("the email panel again") { b.firstStepLayout.visibility == View.VISIBLE && b.secondStepLayout.visibility == View.GONE }

        // The eye icon switches between visible-password and password input types, and the visible
        // state uses ic_eye.
        b.ivAction.performClick()
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, b.etPassword.inputType)
        assertEquals(R.drawable.ic_eye, shadowOf(b.ivAction.drawable).createdFromResId)
        b.ivAction.performClick()
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, b.etPassword.inputType)

        // short1 (six characters) and abcdefgh (eight letters, no digit) both show the error;
        // abcd1234 clears it and enables secondaryButton.
        b.etPassword.setText("short1")
        assertEquals(View.VISIBLE, b.passwordError.visibility)
        assertFalse(b.secondaryButton.isEnabled)
        b.etPassword.setText("abcdefgh")
        assertEquals(View.VISIBLE, b.passwordError.visibility)
        b.etPassword.setText("abcd1234")
        assertEquals(View.GONE, b.passwordError.visibility)
        assertTrue(b.secondaryButton.isEnabled)
    }

    @Test
    fun loginSavesTheSessionPostsTheEventAndCloses_aWrongPasswordShowsTheServersMessage() {
        val (activity, page) = open()
        val b = page.binding!!
        b.etEmail.setText("known@dorravex.example")
        b.etPassword.setText("wrong1234")
        b.secondaryButton.performClick()
        waitFor("the server's refusal") { b.passwordError.visibility == View.VISIBLE }
        // The server's refusal message is shown as it comes.
        assertEquals("Incorrect email or password", b.passwordError.text.toString())
        assertFalse(activity.isFinishing)
        // No LoginEvent is posted and the screen stays after a failed sign-in.
        assertTrue(events.isEmpty())

        b.etPassword.setText("abcd1234")
        b.secondaryButton.performClick()
        waitFor("the screen to close") { activity.isFinishing }
        // Exactly one event for the successful sign-in.
        assertEquals(1, events.size)
        // The stored access token is the one the server issued for the stored refresh token.
        val refresh = TokenManager.getTokenStore().decodeString("refreshToken")!!
        assertEquals(server.accessTokenOf(refresh), TokenManager.getTokenStore().decodeString("accessToken"))
        // The last token request used the password grant.
        assertTrue(server.received.last { it.path.endsWith("/auth/token") }.body.contains("\"grantType\":\"password\""))
    }

    @Test
    fun forgotPassword_checksTheEmail_sendsTheCode_resetsOnTheServer() {
        val (activity, page) = open()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment
        // The email page's parent is the LoginFragment, kept to check its binding after returning
        // from the reset flow.
        val login = page.requireParentFragment() as LoginFragment
        page.binding!!.etEmail.setText("known@dorravex.example")
        // With an email typed, actionText opens the reset screen prefilled with that email.
        page.binding!!.actionText.performClick()

        val nav = host.navController
        waitFor("the reset screen") { (host.childFragmentManager.primaryNavigationFragment as? ResetPasswordFragment)?.binding != null }
        val reset = host.childFragmentManager.primaryNavigationFragment as ResetPasswordFragment
        val r = reset.binding!!
        assertEquals("known@dorravex.example", r.contentView.text.toString())
        r.contentView.setText("not-an-email")
        waitFor("the format error") { r.textView.visibility == View.VISIBLE }
        assertEquals(reset.getString(R.string.reset_email_error), r.textView.text.toString())
        // While the format error shows, the button does not navigate, so the reset screen stays
        // current.
        r.button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.resetPasswordFragment, nav.currentDestination?.id)
        r.contentView.setText("nobody@dorravex.example")
        waitFor("the server's answer for an unknown email") { r.textView.text.contains("not registered") }
        r.contentView.setText("known@dorravex.example")
        waitFor("a known email") { r.textView.visibility == View.GONE }
        // With a known email the button moves on to the new-password screen.
        r.button.performClick()

        // Waits until the new-password fragment is primary and has a view, then returns it.
        fun newPassword(): NewPasswordFragment {
            waitFor("the new-password screen") { (host.childFragmentManager.primaryNavigationFragment as? NewPasswordFragment)?.view != null }
            return host.childFragmentManager.primaryNavigationFragment as NewPasswordFragment
        }
        assertEquals(R.id.newPasswordFragment, nav.currentDestination?.id)
        // Back on the new-password screen goes back one; the reset screen opens it again.
        newPassword().binding.titleBar.ivBack.performClick()
        waitFor("the reset screen again") { (host.childFragmentManager.primaryNavigationFragment as? ResetPasswordFragment)?.binding != null }
        (host.childFragmentManager.primaryNavigationFragment as ResetPasswordFragment).binding!!.button.performClick()

        val n = newPassword().binding
        // The email is shown in tvPhone.
        assertEquals("known@dorravex.example", n.tvPhone.text.toString())
        // The server keeps the code it emailed, and the test reads it from there.
        waitFor("the emailed code") { server.login.codes["known@dorravex.example"] != null }
        val code = server.login.codes["known@dorravex.example"]!!
        // Inside the send window the code is asked for once.
        assertEquals(1, server.sent.count { it.path.endsWith("/auth/emailVerificationCode") && it.body.contains("resetpw") })
        n.etPassword.setText("newpass99"); n.etConfirmPassword.setText("newpass99")
        // Confirm stays disabled while the code is empty, even though both passwords match.
        assertFalse(n.btnConfirm.isEnabled)
        // A wrong code: the server refuses, its message shows, the screen stays.
        n.etCode.setText("0")
        n.btnConfirm.performClick()
        waitFor("the server's refusal") { ShadowToast.getTextOfLatestToast() == "Incorrect verification code" }
        // After the refusal the new-password screen stays current.
        assertEquals(R.id.newPasswordFragment, nav.currentDestination?.id)
        // Once the send window is over, a tap on send-code asks for a code again.
        MMKV.mmkvWithID("CountdownPrefs").encode("endTime", 0L)
        n.tvSendCode.performClick()
        waitFor("a second code request") { server.sent.count { it.path.endsWith("/auth/emailVerificationCode") && it.body.contains("resetpw") } == 2 }
        // The code read earlier is entered, and confirm sends the reset.
        n.etCode.setText(code)
        n.btnConfirm.performClick()
        // The server's user map now holds the new password.
        waitFor("the new password on the server") { server.login.users["known@dorravex.example"] == "newpass99" }

        // The reset done, the sign-in screen shows again; its back closes the login.
        waitFor("the login screen after the reset") { nav.currentDestination?.id == R.id.loginFragment && login.binding != null }
        // The reset screen's back goes back to the sign-in screen too.
        (login.childFragmentManager.findFragmentByTag("f0") as LoginFragment.EmailLoginFragment).binding!!.actionText.performClick()
        // Each reset-screen wait checks the binding, so a fragment that is still being created is
        // not used.
        waitFor("the reset screen once more") { (host.childFragmentManager.primaryNavigationFragment as? ResetPasswordFragment)?.binding != null }
        (host.childFragmentManager.primaryNavigationFragment as ResetPasswordFragment).binding!!.toolbar.ivBack.performClick()
        waitFor("the login screen again") { nav.currentDestination?.id == R.id.loginFragment && login.binding != null }
        // The sign-in screen's back icon finishes the activity.
        login.binding!!.header.ivBack.performClick()
        assertTrue(activity.isFinishing)
    }
}
