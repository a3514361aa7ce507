/*
 * Turns an asynchronous result into a reply to a JS bridge callback, with kind choosing how the
 * value is read.
 */
package app.auth

import ai.dorravex.app.WebActivity
import app.helpers.UiHelpers
import app.helpers.WeChatHelper
import com.github.lzyzsd.jsbridge.CallBackFunction
import app.ui.home.PrePayResponse

// kind 1 handles the transfer result; the other kinds show an error and answer the page with "{}"
internal class WebActivityCallback(
    private val activity: WebActivity, private val callback: CallBackFunction, private val kind: Int

) : Function1<Any?, Unit> {
    override fun invoke(value: Any?) {
        val cb = callback
        when(kind) {
            0 -> {
                // Kinds 0 and 2 expect the value to be an error message String; a value of any
                // other type makes the cast throw.
                val error = value as String
                UiHelpers.showToast(activity,  error)
                cb.onCallBack("{}")
                return

            }
            1 -> {
                val result: PrePayResponse = value as PrePayResponse
                val state = result.state
                val packageInfo = result.packageInfo ?: ""
                // Only a pending confirmation with non-empty package data opens the WeChat
                // merchant transfer, and then the page gets no reply here. Any other case, such as
                // a null packageInfo turned into "", answers with an empty JSON object.
                if (state == "WAIT_USER_CONFIRM" && packageInfo.isNotEmpty()) {
                    WeChatHelper.sendMerchantTransfer(activity, packageInfo)
                } else {
                    cb.onCallBack("{}")
                }
                return

            }
            else -> {
                val error = value as String
                UiHelpers.showToast(activity,  error)
                cb.onCallBack("{}")
                return

            }
        }

    }
}
