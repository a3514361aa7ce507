package ai.dorravex.app.ui.login

import ai.dorravex.app.R
import ai.dorravex.app.server.StandInServer
import ai.dorravex.app.server.login
import ai.dorravex.app.startStandIn
import android.os.Looper
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Forgot password, from the email login page as LoginActivity opens it: the email step, then the code and new password. */
@RunWith(RobolectricTestRunner::class)
class ResetPasswordTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = startStandIn()
        server.login.users["known@dorravex.example"] = "abcd1234"
    }

    @After
    fun tearDown() { server.close() }

    @Test
    fun forgotPassword_checksTheEmail_sendsTheCode_resetsOnTheServer() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host) as NavHostFragment
        val login = host.childFragmentManager.primaryNavigationFragment as LoginFragment
        lateinit var page: LoginFragment.EmailLoginFragment
        waitFor("the email page") { (login.childFragmentManager.findFragmentByTag("f0") as? LoginFragment.EmailLoginFragment)?.also { page = it }?.binding != null }
        page.binding!!.etEmail.setText("known@dorravex.example")
        page.binding!!.actionText.performClick()

        val nav = host.navController
        waitFor("the reset screen") { (host.childFragmentManager.primaryNavigationFragment as? ResetPasswordFragment)?.binding != null }
        val reset = host.childFragmentManager.primaryNavigationFragment as ResetPasswordFragment
        val r = reset.binding!!
        assertEquals("known@dorravex.example", r.contentView.text.toString())
        r.contentView.setText("not-an-email")
        waitFor("the format error") { r.textView.visibility == View.VISIBLE }
        assertEquals(reset.getString(R.string.reset_email_error), r.textView.text.toString())
        r.button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.resetPasswordFragment, nav.currentDestination?.id)
        r.contentView.setText("nobody@dorravex.example")
        waitFor("the server's answer for an unknown email") { r.textView.text.contains("not registered") }
        r.contentView.setText("known@dorravex.example")
        waitFor("a known email") { r.textView.visibility == View.GONE }
        r.button.performClick()

        waitFor("the new-password screen") { (host.childFragmentManager.primaryNavigationFragment as? NewPasswordFragment)?.view != null }
        assertEquals(R.id.newPasswordFragment, nav.currentDestination?.id)
        val fresh = host.childFragmentManager.primaryNavigationFragment as NewPasswordFragment
        val n = fresh.binding
        assertEquals("known@dorravex.example", n.tvPhone.text.toString())
        waitFor("the emailed code") { server.login.codes["known@dorravex.example"] != null }
        val code = server.login.codes["known@dorravex.example"]!!
        assertEquals(1, server.sent.count { it.path.endsWith("/auth/emailVerificationCode") && it.body.contains("resetpw") })
        n.etPassword.setText("newpass99"); n.etConfirmPassword.setText("newpass99")
        assertFalse(n.btnConfirm.isEnabled)
        n.etCode.setText(code)
        n.btnConfirm.performClick()
        waitFor("the new password on the server") { server.login.users["known@dorravex.example"] == "newpass99" }

        // Back on each screen: the new-password screen and the reset screen go back one, the login screen closes.
        n.titleBar.ivBack.performClick()
        waitFor("the reset screen again") { (host.childFragmentManager.primaryNavigationFragment as? ResetPasswordFragment)?.binding != null }
        (host.childFragmentManager.primaryNavigationFragment as ResetPasswordFragment).binding!!.toolbar.ivBack.performClick()
        waitFor("the login screen again") { nav.currentDestination?.id == R.id.loginFragment && login.binding != null }
        login.binding!!.header.ivBack.performClick()
        assertTrue(activity.isFinishing)
    }
}
