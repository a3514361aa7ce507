package ai.dorravex.app.ui.login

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

/** The sign-up tab as LoginActivity opens it (setup as in EmailLoginTest). */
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
        b.etEmail.setText("not-an-email")
        assertEquals(View.VISIBLE, b.emailError.visibility)
        b.etPassword.setText("abcdefgh")
        assertEquals(page.getString(R.string.lg_password_length), b.passwordError.text.toString())
        b.etNickname.setText("n".repeat(51))
        assertEquals(page.getString(R.string.lg_confirm_password), b.nicknameError.text.toString())
        assertFalse(b.submitButton.isEnabled)

        b.etEmail.setText("known@dorravex.example")
        b.etPassword.setText("abcd1234")
        b.etNickname.setText("Ann")
        assertEquals(View.GONE, b.passwordError.visibility)
        assertEquals(View.GONE, b.nicknameError.visibility)
        page.binding!!.etEmail.onFocusChangeListener.onFocusChange(b.etEmail, false)
        waitFor("the server's answer for a registered email") { b.emailError.visibility == View.VISIBLE }
        assertEquals("This email is registered", b.emailError.text.toString())
        assertFalse(b.submitButton.isEnabled)

        b.etEmail.setText("new@dorravex.example")
        page.binding!!.etEmail.onFocusChangeListener.onFocusChange(b.etEmail, false)
        waitFor("submit for a new email") { b.submitButton.isEnabled }
    }

    @Test
    fun theViewModelRegistersWithTheEmailedCode() {
        val vm = openSignUp().viewModel
        vm.sendVerificationCode("new@dorravex.example", "register")
        waitFor("the code") { server.login.codes["new@dorravex.example"] != null }
        vm.viewModelScope.launch { vm.createPost(CreatePostRequest("new@dorravex.example", "abcd1234", "Ann", "000000")) }
        waitFor("the refusal of a wrong code") { vm.createPostResult.value != null }
        assertEquals("AUTH-LOGIN-100003", (vm.createPostResult.value!!.exceptionOrNull() as IOExceptionEx).response?.code)
        vm.viewModelScope.launch { vm.createPost(CreatePostRequest("new@dorravex.example", "abcd1234", "Ann", server.login.codes["new@dorravex.example"]!!)) }
        waitFor("the registration") { vm.createPostResult.value!!.getOrNull()?.isSuccess() == true }
        assertEquals("abcd1234", server.login.users["new@dorravex.example"])
        val refresh = TokenManager.getTokenStore().decodeString("refreshToken")!!
        assertEquals(server.accessTokenOf(refresh), TokenManager.getTokenStore().decodeString("accessToken"))
    }
}
