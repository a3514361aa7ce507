package ai.dorravex.app.ui.login

import ai.dorravex.app.R
import ai.dorravex.app.server.StandInServer
import ai.dorravex.app.server.login
import ai.dorravex.app.startStandIn
import android.os.Looper
import androidx.core.view.ViewCompat
import androidx.navigation.fragment.NavHostFragment
import app.auth2.TokenManager
import com.google.android.material.tabs.TabLayout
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

/** Sign-up's submit, as LoginActivity opens it, to the verify-email screen: the emailed code and register. */
@RunWith(RobolectricTestRunner::class)
class SignUpVerifyEmailTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = startStandIn()
        server.login.users["known@dorravex.example"] = "abcd1234"
    }

    @After
    fun tearDown() { server.close() }

    @Test
    fun submitOpensVerifyEmail_theCodesWindow_registerSavesTheSessionAndCloses() {
        val page = openSignUp()
        val b = page.binding!!
        b.etEmail.setText("new@dorravex.example"); b.etPassword.setText("abcd1234"); b.etNickname.setText("Ann")
        b.submitButton.performClick()
        val nav = NavHostFragment.findNavController(page.requireParentFragment())
        waitFor("the verify-email screen") { nav.currentDestination?.id == R.id.verifyEmailFragment }
        val fm = page.requireParentFragment().parentFragmentManager
        waitFor("its view") { (fm.primaryNavigationFragment as? VerifyEmailFragment)?.view != null }
        val verify = fm.primaryNavigationFragment as VerifyEmailFragment
        val v = verify.binding
        assertEquals("new@dorravex.example", v.emailTv.text.toString())
        waitFor("the code") { server.login.codes["new@dorravex.example"] != null }
        val first = server.login.codes["new@dorravex.example"]!!
        v.resend.performClick()                       // inside the 60 s window: nothing is sent
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals(verify.getString(R.string.text_resend_code), v.resend.text.toString())
        server.login.sentAt.remove("new@dorravex.example")   // the server's own window is over too
        v.resend.performClick()
        waitFor("a new code") { server.login.codes["new@dorravex.example"] != first }
        v.verificationCode.setText("000000")
        v.verifyBtn.performClick()
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "Incorrect verification code" }
        assertFalse(verify.requireActivity().isFinishing)
        v.verificationCode.setText(server.login.codes["new@dorravex.example"])
        v.verifyBtn.performClick()
        waitFor("the screen to close") { verify.requireActivity().isFinishing }
        assertEquals("abcd1234", server.login.users["new@dorravex.example"])
        assertNotNull(server.accessTokenOf(TokenManager.getTokenStore().decodeString("refreshToken")!!))
    }
}
