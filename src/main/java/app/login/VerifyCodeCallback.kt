/*
 * Turns untyped results into screen updates on VerificationCodeFragment, reading and writing its
 * state directly: codeSent, countDownTimer, binding, codeDisplays and selectedIndex. Kinds 0 and 1
 * expect a Result and throw ClassCastException on anything else; the other kind expects a dialog
 * or null. Both result branches end failures in showErrorDialog, and the paste branch can call
 * verifyCode, feeding back into the login flow.
 */
package app.login

import ai.dorravex.app.R
import ai.dorravex.app.ui.login.VerificationCodeFragment
import android.app.AlertDialog
import android.content.ClipboardManager
import android.util.Log
import api.BaseResponse
import api.DataResponse
import app.auth.TokenData
import ai.dorravex.app.utils.IOExceptionEx
import app.helpers.AppUtils
import app.helpers.UiHelpers
import com.qq.gdt.action.ActionUtils
import org.greenrobot.eventbus.EventBus
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * 验证码页面的回调，按 [kind] 区分：
 * 0 处理发送验证码的结果，1 处理登录结果，其它值关闭弹窗并从剪贴板粘贴验证码。
 */
class VerifyCodeCallback(
    val fragment: VerificationCodeFragment,
    val kind: Int
) : (Any?) -> Unit {

    override fun invoke(input: Any?) {
        when (kind) {
            // Send-code result: a response not marked success clears codeSent, but only the three
            // listed codes also stop the countdown and show the resend button; AUTH-LOGIN-100007
            // and any unlisted code leave the timer running.
            0 -> {
                (input as Result<*>).onSuccess { value ->
                    val response = value as BaseResponse
                    if (response.isSuccess()) {
                        fragment.context?.let { context ->
                            UiHelpers.showToast(context, fragment.getString(R.string.send_code_success))
                        }
                    } else {
                        fragment.showErrorDialog(response.msg ?: fragment.getString(R.string.send_code_failed))
                        val code = response.code
                        fragment.codeSent = false
                        when (code) {
                            "AUTH-LOGIN-100001", "AUTH-LOGIN-100002", "AUTH-LOGIN-100003" -> {
                                fragment.countDownTimer?.cancel()
                                fragment.showResendButton()
                            }
                            "AUTH-LOGIN-100007" -> Unit
                        }
                    }
                }.onFailure { exception ->
                    if (exception is IOExceptionEx && !exception.response?.msg.isNullOrEmpty()) {
                        // The server message carried by IOExceptionEx is used when non-empty;
                        // otherwise the else branch falls back to the exception message, then the
                        // generic send failure text.
                        fragment.showErrorDialog(exception.response?.msg ?: fragment.getString(R.string.send_code_failed))
                    } else {
                        fragment.showErrorDialog(exception.message ?: fragment.getString(R.string.send_code_failed))
                    }
                    fragment.codeSent = false
                    // 网络错误或服务端 500 时停止倒计时，允许重新发送
                    if (exception is SocketTimeoutException || exception is ConnectException || exception is UnknownHostException) {
                        fragment.countDownTimer?.cancel()
                        fragment.showResendButton()
                    } else if (exception is IOExceptionEx && exception.response?.code == "500") {
                        fragment.countDownTimer?.cancel()
                        fragment.showResendButton()
                    }
                }
            }
            // Login result: success reports to ActionUtils, posts LoginEvent on the default
            // EventBus, shows a toast and finishes the host activity; any failure reports a failed
            // login, shows the error and clears both the hidden input and the code boxes so the
            // user can type again.
            1 -> {
                (input as Result<*>).onSuccess { value ->
                    val response = value as DataResponse<*>
                    if (response.isSuccess()) {
                        // 上报登录成功事件
                        val isNewUser = (response.data as TokenData).isNewUser == true
                        if (isNewUser) {
                            ActionUtils.onRegister("Mobile", true)
                        } else {
                            ActionUtils.onLogin("Mobile", true)
                        }

                        // 通知登录成功
                        EventBus.getDefault().post(LoginEvent())

                        // 显示成功提示
                        fragment.context?.let { context ->
                            UiHelpers.showToast(context, fragment.getString(R.string.login_success))
                        }
                        // Finishing the activity, not just this fragment, closes the whole screen;
                        // activity is null when the fragment is detached, and then nothing
                        // happens.
                        fragment.activity?.finish()
                    } else {
                        // 验证失败
                        ActionUtils.onLogin("Mobile", false)
                        val errorMessage = response.msg ?: fragment.getString(R.string.login_failed)
                        fragment.showErrorDialog(errorMessage)
                        fragment.binding.etVerifyCode.setText("")
                        fragment.updateCodeDisplay("")
                    }
                }.onFailure { exception ->
                    // 网络错误等
                    ActionUtils.onLogin("Mobile", false)
                    // Same message priority as the send-code failure: non-empty server message,
                    // then exception message, then the login failure text.
                    val errorMessage = if (exception is IOExceptionEx && !exception.response?.msg.isNullOrEmpty()) {
                        exception.response?.msg ?: fragment.getString(R.string.login_failed)
                    } else {
                        exception.message ?: fragment.getString(R.string.login_failed)
                    }
                    fragment.showErrorDialog(errorMessage)
                    fragment.binding.etVerifyCode.setText("")
                    fragment.updateCodeDisplay("")
                }
            }
            else -> {
                (input as AlertDialog?)?.dismiss()
                // Paste branch: the dialog passed in, if any, is dismissed before the clipboard is
                // read.
                Log.v("VerificationCodeFragment", "\u5f00\u59cb\u68c0\u67e5\u526a\u8d34\u677f...")
                val clipboard = fragment.requireContext().getSystemService("clipboard") as ClipboardManager
                if (clipboard.hasPrimaryClip()) {
                    Log.v("VerificationCodeFragment", "\u526a\u8d34\u677f\u6709\u5185\u5bb9\uff0c\u5f00\u59cb\u7c98\u8d34...")
                    val primaryClip = (fragment.requireContext().getSystemService("clipboard") as ClipboardManager).primaryClip
                    // A null clip or one with no items ends the branch without any toast.
                    if (primaryClip != null && primaryClip.itemCount > 0) {
                        // An item without text gives null, treated as empty and so reported as
                        // holding no digits.
                        val text = primaryClip.getItemAt(0).text?.toString() ?: ""
                        // 只保留数字，最多 6 位
                        var code = text.filter { it.isDigit() }
                        // Digits only, truncated to six: "Code: 12-34 5678" becomes "12345678",
                        // then "123456".
                        if (code.length > 6) {
                            code = code.substring(0, 6)
                        }
                        if (code.isNotEmpty()) {
                            // Clearing the field and every box first leaves no earlier digit in a
                            // box the new code does not reach, and selectedIndex restarts at the
                            // first box.
                            fragment.binding.etVerifyCode.setText("")
                            for (view in fragment.codeDisplays) {
                                view.text = ""
                                view.isSelected = false
                            }
                            fragment.selectedIndex = 0
                            fragment.binding.etVerifyCode.setText(code)
                            fragment.binding.etVerifyCode.setSelection(code.length)
                            fragment.updateCodeDisplay(code)
                            // Only a full six-digit code hides the keyboard and submits through
                            // verifyCode; "1234" just fills four boxes and waits for more input.
                            if (code.length == 6) {
                                val etVerifyCode = fragment.binding.etVerifyCode
                                with(AppUtils) { etVerifyCode.hideKeyboard() }
                                fragment.verifyCode()
                            }
                            fragment.context?.let { context ->
                                UiHelpers.showToast(context, "\u5df2\u7c98\u8d34\u9a8c\u8bc1\u7801\uff1a" + code)
                            }
                        } else {
                            // Reached when the clip text holds no digit at all, such as "abc".
                            fragment.context?.let { context ->
                                UiHelpers.showToast(context, "\u526a\u8d34\u677f\u5185\u5bb9\u4e0d\u5305\u542b\u6709\u6548\u7684\u6570\u5b57")
                            }
                        }
                    }
                } else {
                    // No primary clip: log and show a toast, leaving the input untouched.
                    Log.v("VerificationCodeFragment", "\u526a\u8d34\u677f\u4e3a\u7a7a")
                    fragment.context?.let { context ->
                        UiHelpers.showToast(context, "\u526a\u8d34\u677f\u4e3a\u7a7a")
                    }
                }
            }
        }
    }
}
