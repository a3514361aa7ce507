package app.login

import ai.dorravex.app.R
import ai.dorravex.app.ui.login.VerifyEmailFragment
import android.view.View
import androidx.lifecycle.viewModelScope
import androidx.navigation.fragment.NavHostFragment
import kotlinx.coroutines.launch

/**
 * Click listener
 */
class VerifyEmailClickListener(
    private val fragment: VerifyEmailFragment,
    private val action: Int
) : View.OnClickListener {

    // 0: navigate back, 1: send the code, otherwise: verify the entered code
    override fun onClick(v: View?) {
        when (action) {
            1 -> {
                fragment.binding!!.apply {
                    val text = resend.text.toString()
                    // A new code is sent only once the window is over and the label offers to
                    // resend; during the countdown the tap does nothing.
                    if (text == fragment.getString(R.string.text_resend_code)) {
                        fragment.sendCodeStarted = false
                        fragment.startCountdown()
                    }
                }
            }

            0 -> NavHostFragment.findNavController(fragment).navigateUp()
            else -> {
                val viewModel = fragment.verifyViewModel
                val email = fragment.navArgs.email
                val password = fragment.navArgs.password
                val nickname = fragment.navArgs.nickname
                // binding!! throws if the view is gone by the time the click arrives.
                val code = fragment.binding!!.verificationCode.text.toString()
                val verifyEmailRequest = CreatePostRequest().apply {
                    this.email = email
                    this.password = password
                    this.nickName = nickname
                    this.verificationCode = code
                }

                // Launched in the view model's scope, so the request carries on if the fragment's
                // view is destroyed and stops when the view model is cleared.
                viewModel.viewModelScope.launch {
                    viewModel.createPost(verifyEmailRequest)
                }
            }
        }
    }
}
