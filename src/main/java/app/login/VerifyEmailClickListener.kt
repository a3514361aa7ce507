package app.login

import ai.dorravex.app.R
import ai.dorravex.app.ui.login.VerifyEmailFragment
import android.view.View
import androidx.lifecycle.viewModelScope
import app.util.NavigationHelper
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
                    val text = sendButton.text.toString()
                    // The countdown starts only while the button shows the send label; with any
                    // other label the tap does nothing.
                    if (text == fragment.getString(R.string.send)) {
                        fragment.startCountdown()
                    }
                }
            }

            0 -> NavigationHelper.findNavController(fragment).e()
            else -> {
                val viewModel = fragment.verifyViewModel.value
                val email = fragment.navArgs.value.email
                val password = fragment.navArgs.value.password
                val nickname = fragment.navArgs.value.nickname
                // binding!! throws if the view is gone by the time the click arrives.
                val code = fragment.binding!!.codeInput.text.toString()
                val verifyEmailRequest = VerifyEmailRequest().apply {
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
