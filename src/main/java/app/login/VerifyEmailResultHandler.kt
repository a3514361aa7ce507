/*
 * Reacts to Result values delivered to the verify-email screen, with the kind chosen at
 * construction. Type 0 handles the outcome of sending the code and shows server messages in the
 * error tip. Any other type handles verification, posting a login event and finishing the activity
 * on success. Exceptions surface through the error tip or toasts.
 */
package app.login

import ai.dorravex.app.ui.login.VerifyEmailFragment
import android.view.View
import api.BaseResponse
import api.DataResponse
import ai.dorravex.app.utils.IOExceptionEx
import app.helpers.UiHelpers
import com.tencent.mmkv.MMKV
import org.greenrobot.eventbus.EventBus

/**
 * Result handlers
 */
class VerifyEmailResultHandler(private val fragment: VerifyEmailFragment, private val type: Int) :
    (Any?) -> Unit {

    // 0: result of sending the code, otherwise: result of the verification
    override fun invoke(value: Any?) {
        // The cast assumes every delivered value is a Result; anything else throws a
        // ClassCastException.
        val result = value as Result<*>
        when (type) {
            0 -> {
                if (result.isSuccess) {
                    val response = result.getOrNull() as BaseResponse
                    // An unsuccessful body with code AUTH-LOGIN-100001 is not shown; any other
                    // unsuccessful body puts its message in the error tip.
                    if (!response.isSuccess() && response.code != "AUTH-LOGIN-100001") {
                        fragment.binding!!.errorTip.visibility = View.VISIBLE
                        fragment.binding!!.errorTip.text = response.msg
                    }
                }
                result.exceptionOrNull()?.let { e ->
                    val sp = MMKV.mmkvWithID("CountdownPrefsVerify")
                    // When sending failed, clears the persisted sendCode flag in the
                    // CountdownPrefsVerify store.
                    sp.encode("sendCode", false)
                    when (e) {
                        is IOExceptionEx -> e.response?.let {
                            fragment.binding!!.errorTip.visibility = View.VISIBLE
                            fragment.binding!!.errorTip.text = it.msg
                        }
                        else -> fragment.context?.let { UiHelpers.showToast(it, e.message.toString()) }
                    }
                }
            }
            else -> {
                if (result.isSuccess) {
                    val success = (result.getOrNull() as DataResponse<*>).isSuccess()
                    if (success) {
                        EventBus.getDefault().post(LoginEvent())
                        // Runs only after the login event is posted; if the fragment has no
                        // activity, this step is skipped.
                        fragment.activity?.finish()
                    }
                }
                result.exceptionOrNull()?.let { e ->
                    when (e) {
                        is IOExceptionEx -> e.response?.let { fragment.context?.let { ctx -> UiHelpers.showToast(ctx, it.msg.toString()) } }
                        else -> fragment.context?.let { UiHelpers.showToast(it, e.message.toString()) }
                    }
                }
            }
        }
    }
}
