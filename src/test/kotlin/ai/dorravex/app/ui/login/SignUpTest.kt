/*
 * Tests of the sign-up tab, opened with openSignUp, against a test server seeded with one
 * registered account. The first test covers the local field errors and the server's email check,
 * which runs when the email field loses focus. The second calls the view model directly, launching
 * createPost in its own scope and reading createPostResult. The third goes through the UI to
 * VerifyEmailFragment, its resend window and registration. Codes are read from the server's login
 * state.
 */
package ai.dorravex.app.ui.login

import org.robolectric.shadows.ShadowToast
import ai.dorravex.app.R
import ai.dorravex.app.server.StandInServer
import ai.dorravex.app.server.login
import ai.dorravex.app.startStandIn
import android.os.Looper
import android.view.View
import androidx.core.view.ViewCompat
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.NavHostFragment
import ai.dorravex.app.utils.IOExceptionEx
import app.auth2.TokenManager
import app.login.CreatePostRequest
import com.google.android.material.tabs.TabLayout
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The sign-up tab as LoginActivity opens it: the form's checks, then submit to the verify-email screen, its emailed code and register. */
@RunWith(RobolectricTestRunner::class)
class SignUpTest {
    private lateinit var server: StandInServer

    @Before
    fun setUp() {
        server = startStandIn()
        server.login.users["known@dorravex.example"] = "abcd1234"
    }

    @After
    fun tearDown() { server.close() }

    @Test
    fun theFormsChecksAndTheEmailCheckOnLosingFocus() {
        val page = openSignUp()
        val b = page.binding!!
        // The local checks are asserted right after each setText, with no waiting.
        b.etEmail.setText("not-an-email")
        assertEquals(View.VISIBLE, b.emailError.visibility)
        b.etPassword.setText("abcdefgh")
        // Eight letters with no digit still give the length message.
        assertEquals(page.getString(R.string.lg_password_length), b.passwordError.text.toString())
        // Fifty-one characters.
        b.etNickname.setText("n".repeat(51))
        assertEquals(page.getString(R.string.lg_confirm_password), b.nicknameError.text.toString())
        assertFalse(b.submitButton.isEnabled)

        b.etEmail.setText("known@dorravex.example")
        b.etPassword.setText("abcd1234")
        b.etNickname.setText("Ann")
        assertEquals(View.GONE, b.passwordError.visibility)
        assertEquals(View.GONE, b.nicknameError.visibility)
        // Calls the focus listener directly to act as leaving the field, which starts the server
        // check.
        page.binding!!.etEmail.onFocusChangeListener.onFocusChange(b.etEmail, false)
        waitFor("the server's answer for a registered email") { b.emailError.visibility == View.VISIBLE }
        // The server's message for a registered email.
        assertEquals("This email is registered", b.emailError.text.toString())
        assertFalse(b.submitButton.isEnabled)

        b.etEmail.setText("new@dorravex.example")
        page.binding!!.etEmail.onFocusChangeListener.onFocusChange(b.etEmail, false)
        // A new email enables submit once the server has answered.
        waitFor("submit for a new email") { b.submitButton.isEnabled }
    }

    @Test
    fun theViewModelRegistersWithTheEmailedCode() {
        val vm = openSignUp().viewModel
        // Requests a code for the register purpose, so the server stores one for this email.
        vm.sendVerificationCode("new@dorravex.example", "register")
        waitFor("the code") { server.login.codes["new@dorravex.example"] != null }
        // createPost is suspending, so it runs in viewModelScope, first with the wrong code
        // 000000.
        vm.viewModelScope.launch { vm.createPost(CreatePostRequest("new@dorravex.example", "abcd1234", "Ann", "000000")) }
        waitFor("the refusal of a wrong code") { vm.createPostResult.value != null }
        // The failure is an IOExceptionEx that carries the server's error code.
        assertEquals("AUTH-LOGIN-100003", (vm.createPostResult.value!!.exceptionOrNull() as IOExceptionEx).response?.code)
        vm.viewModelScope.launch { vm.createPost(CreatePostRequest("new@dorravex.example", "abcd1234", "Ann", server.login.codes["new@dorravex.example"]!!)) }
        // Retried with the stored code, the result becomes a success.
        waitFor("the registration") { vm.createPostResult.value!!.getOrNull()?.isSuccess() == true }
        assertEquals("abcd1234", server.login.users["new@dorravex.example"])
        // Registration also saves a session, and the access token matches the stored refresh
        // token.
        val refresh = TokenManager.getTokenStore().decodeString("refreshToken")!!
        assertEquals(server.accessTokenOf(refresh), TokenManager.getTokenStore().decodeString("accessToken"))
    }

    @Test
    fun submitOpensVerifyEmail_theCodesWindow_registerSavesTheSessionAndCloses() {
        val page = openSignUp()
        val b = page.binding!!
        b.etEmail.setText("new@dorravex.example"); b.etPassword.setText("abcd1234"); b.etNickname.setText("Ann")
        b.submitButton.performClick()
        // The nav controller of the LoginFragment that hosts the tab.
        val nav = NavHostFragment.findNavController(page.requireParentFragment())
        waitFor("the verify-email screen") { nav.currentDestination?.id == R.id.verifyEmailFragment }
        // The verify screen sits in the nav host's fragment manager, the LoginFragment's parent
        // manager.
        val fm = page.requireParentFragment().parentFragmentManager
        waitFor("its view") { (fm.primaryNavigationFragment as? VerifyEmailFragment)?.view != null }
        val verify = fm.primaryNavigationFragment as VerifyEmailFragment
        val v = verify.binding
        assertEquals("new@dorravex.example", v.emailTv.text.toString())
        // Opening the verify screen requests the first code.
        waitFor("the code") { server.login.codes["new@dorravex.example"] != null }
        val first = server.login.codes["new@dorravex.example"]!!
        v.resend.performClick()                       // inside the 60 s window: nothing is sent
        // 61 s of looper time runs out the countdown, and the resend label returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals(verify.getString(R.string.text_resend_code), v.resend.text.toString())
        server.login.sentAt.remove("new@dorravex.example")   // the server's own window is over too
        v.resend.performClick()
        // Waits for a code different from the first.
        waitFor("a new code") { server.login.codes["new@dorravex.example"] != first }
        v.verificationCode.setText("000000")
        v.verifyBtn.performClick()
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "Incorrect verification code" }
        // The wrong code leaves the activity open.
        assertFalse(verify.requireActivity().isFinishing)
        v.verificationCode.setText(server.login.codes["new@dorravex.example"])
        v.verifyBtn.performClick()
        // The right code registers the account and closes the activity.
        waitFor("the screen to close") { verify.requireActivity().isFinishing }
        assertEquals("abcd1234", server.login.users["new@dorravex.example"])
        // The stored refresh token maps to an access token that the server issued.
        assertNotNull(server.accessTokenOf(TokenManager.getTokenStore().decodeString("refreshToken")!!))
    }
}
