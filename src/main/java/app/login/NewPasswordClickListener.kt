/*
 * Handles taps on the new-password screen, with one listener per control and the int type choosing
 * the action a tap runs. Types 1 and 2 flip the fragment's visibility flag for the password or
 * confirmation field, then set the input type and eye icon to match. Type 3 restarts the code
 * countdown, and any type outside 0 to 4 submits the reset. Submitting reads the fields from the
 * fragment's binding and the email from its navigation arguments, then posts through
 * ResetPasswordLambda, so the outcome lands in the view model's resetPasswordResult and not here.
 */
package app.login

import ai.dorravex.app.R
import ai.dorravex.app.ui.login.NewPasswordFragment
import android.text.InputType
import android.view.View
import androidx.lifecycle.viewModelScope
import app.navigation.NavigationHelper
import kotlinx.coroutines.launch

internal class NewPasswordClickListener(
    private val fragment: NewPasswordFragment,
    private val type: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (type) {
            0 -> { // 返回按钮
                NavigationHelper.findNavController(fragment).e()
            }

            1 -> { // 密码可见性切换
                // The flag is flipped first and the lines below read the new value, so a true flag
                // picks the visible-password variation and the open-eye icon.
                fragment.passwordVisible = !fragment.passwordVisible
                fragment.binding!!.passwordInput.inputType =
                    if (fragment.passwordVisible) {
                        // 显示密码
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    } else {
                        // 隐藏密码
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    }
                // 更新光标位置
                fragment.binding!!.passwordInput.setSelection(fragment.binding!!.passwordInput.text.length)

                // 更改图标
                fragment.binding!!.passwordToggle.setImageResource(
                    if (fragment.passwordVisible) R.drawable.ic_eye else R.drawable.ic_eye_off
                )
            }

            2 -> { // 确认密码可见性切换
                // Same toggle as type 1, on the confirmation field with its own flag, so the two
                // fields' visibility changes independently.
                fragment.confirmVisible = !fragment.confirmVisible
                fragment.binding!!.confirmInput.inputType =
                    if (fragment.confirmVisible) {
                        // 显示密码
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    } else {
                        // 隐藏密码
                        InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    }
                // 更新光标位置
                fragment.binding!!.confirmInput.setSelection(fragment.binding!!.confirmInput.text.length)

                // 更改图标
                fragment.binding!!.confirmToggle.setImageResource(
                    if (fragment.confirmVisible) R.drawable.ic_eye else R.drawable.ic_eye_off
                )
            }

            3 -> { // 发送验证码
                val currentText = fragment.binding!!.sendCodeButton.text.toString()
                // The countdown restarts only when the button shows the resend label; with any
                // other text the tap does nothing. This branch sends no request itself.
                if (currentText == fragment.getString(R.string.text_resend_code)) {
                    fragment.startCountdown()
                }
            }

            // Makes the same navigation call as type 0.
            4 -> {
                NavigationHelper.findNavController(fragment).e()
            }

            else -> { // 完成重置
                val viewModel = fragment.resetViewModel
                // The email comes from the navigation arguments, not from an input field on this
                // screen.
                val email = fragment.args.email
                val password = fragment.binding!!.passwordInput.text.toString()
                // When the two password fields differ, the tap returns silently with no request
                // and no message.
                if (password != fragment.binding!!.confirmInput.text.toString()) return
                val verificationCode = fragment.binding!!.codeInput.text.toString()
                val request = ResetPasswordRequest().apply {
                    this.email = email
                    this.password = password
                    this.verificationCode = verificationCode
                }
                // The request runs in the view model's scope, so it is tied to the view model's
                // lifetime and not to this listener's.
                viewModel.viewModelScope.launch {
                    ResetPasswordLambda(viewModel, request).invoke()
                }
            }
        }
    }
}
