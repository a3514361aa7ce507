/*
 * Turns network results on the new-password screen into UI changes, with type selecting which
 * result is being read. Type 0 handles a send-code result. A refused response shows the server's
 * message under the code field, and a failure clears the saved sendCode flag and toasts the error.
 * Any other type handles the reset result: it navigates back on success, otherwise it toasts the
 * message.
 */
package app.login

import ai.dorravex.app.R
import ai.dorravex.app.ui.login.NewPasswordFragment
import android.view.View
import api.BaseResponse
import api.DataResponse
import app.helpers.UiHelpers
import androidx.navigation.fragment.NavHostFragment
import com.tencent.mmkv.MMKV

internal class NewPasswordResultCallback(
    private val fragment: NewPasswordFragment,
    private val type: Int
) : (Result<Any?>) -> Unit {

    override fun invoke(result: Result<Any?>) {
        when (type) {
            0 -> {
                result.onSuccess { response ->
                    val r = response as BaseResponse
                    // An accepted send-code response changes nothing on screen.
                    when (r.isSuccess()) {
                        true -> {
                        }

                        false -> {
                            fragment.binding.tvCodeHint.visibility = View.VISIBLE
                            fragment.binding.tvCodeHint.text = r.msg
                        }
                    }
                }
                result.onFailure { exception ->
                    // 处理错误
                    val mmkv = MMKV.mmkvWithID("CountdownPrefs")
                    // Clears the same CountdownPrefs key that the countdown timer clears in its
                    // type-0 onFinish.
                    mmkv.encode("sendCode", false)
                    // The context is null once the fragment is detached, and the toast is then
                    // skipped.
                    fragment.context?.let {
                        UiHelpers.showToast(it, exception.message.toString())
                    }
                }
            }

            else -> {
                result.onSuccess { response ->
                    if ((response as DataResponse<*>).isSuccess()){
                        // Navigation runs only for a successful response: back past the new-password
                        // screen and the reset screen under it, to the sign-in screen. A refused reset
                        // shows the server's message in a toast, as a failure does below.
                        val n = NavHostFragment.findNavController(fragment)
                        // popBackStack returns false when newPasswordFragment is not on the back
                        // stack, and then no second pop happens.
                        if (n.popBackStack(R.id.newPasswordFragment, true)){
                            n.popBackStack()
                        }
                    } else {
                        fragment.context?.let {
                            UiHelpers.showToast(it, (response as DataResponse<*>).msg.toString())
                        }
                    }
                }
                // A failed request only toasts the exception message and leaves navigation alone.
                result.onFailure { exception ->
                    // 处理错误
                    fragment.context?.let {
                        UiHelpers.showToast(it, exception.message.toString())
                    }
                }
            }
        }
    }
}
