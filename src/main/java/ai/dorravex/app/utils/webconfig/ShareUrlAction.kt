/*
 * Shares a URL through WeChatHelper and reports the outcome to the JS bridge callback as
 * {"success":true} or {"success":false}.
 */
package ai.dorravex.app.utils.webconfig

import ai.dorravex.app.R
import app.helpers.UiHelpers
import app.helpers.WeChatHelper
import app.ui.listeners.WebViewJsBridge
import com.github.lzyzsd.jsbridge.CallBackFunction
import org.json.JSONObject

class ShareUrlAction(
    private val helper: WebViewJsBridge,
    private val url: String?,
    private val function: CallBackFunction
) {

    suspend fun run() {
        try {
            val ctx = helper.context
            // A null url throws here and takes the catch path, which shows a toast with the error
            // message and then reports success false.
            WeChatHelper.shareUrl(ctx, url!!)
            function.onCallBack(JSONObject().put("success", true).toString())
        } catch (e: Exception) {
            UiHelpers.showToast(helper.context, helper.context.getString(R.string.share_failed_format, e.message))
            function.onCallBack(JSONObject().put("success", false).toString())
        }
    }
}
