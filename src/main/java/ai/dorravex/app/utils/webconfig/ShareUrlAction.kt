package ai.dorravex.app.utils.webconfig

import ai.dorravex.app.AppStrings
import ai.dorravex.app.utils.ContextUtils
import ai.dorravex.app.utils.WeChatHelper
import jsbridge.JsCallback
import org.json.JSONObject

class ShareUrlAction(
    private val helper: WebViewJsHandlerHelper,
    private val url: String?,
    private val function: JsCallback
) {

    /**
     * JS gets exactly one result: success true after sharing, or false with a toast on any
     * exception.
     */
    suspend fun run() {
        try {
            val ctx = helper.context
            // A null url throws here and takes the failure path.
            WeChatHelper.shareUrl(ctx, url!!)
            function.onResult(JSONObject().put("success", true).toString())
        } catch (e: Exception) {
            ContextUtils.showToast(helper.context, helper.context.getString(AppStrings.share_failed_format, e.message))
            function.onResult(JSONObject().put("success", false).toString())
        }
    }
}
