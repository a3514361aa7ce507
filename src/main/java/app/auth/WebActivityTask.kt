/*
 * Runs one of two deferred actions on a WebActivity, chosen by kind, and updates the activity's
 * awaitingCallback flag around them.
 */
package app.auth

import ai.dorravex.app.WebActivity
import app.helpers.WeChatHelper
import com.tencent.mm.opensdk.modelmsg.SendAuth

// kind 0 starts a WeChat login; other kinds submit the pending red packet request
internal class WebActivityTask(
    private val activity: WebActivity, private val kind: Int

) : Function0<Unit> {
    override fun invoke() {
        when(kind) {
            0 -> {
                // The flag is set before the API lookup, so it stays true even when no API is
                // returned and no request is sent.
                activity.awaitingCallback = true
                val api = WeChatHelper.getWxApi(activity)
                if (api != null) {
                    val req = SendAuth.Req()
                    req.scope = "snsapi_userinfo"
                    req.state = "sampleapp_wx_login"
                    api.sendReq(req)
                }
                return

            }
            else -> {
                val url = activity.pendingUrl
                val att = activity.loadState
                val mt = activity.errorCount
                val cb = activity.jsCallback
                // Without both a page callback and a pending URL there is nothing to submit, so
                // the flag is cleared and no request is made.
                if(cb == null || url == null){
                    activity.awaitingCallback = false
                    return
                }
                // Success goes to a kind 1 callback and failure to a kind 2 callback, and both
                // answer the same page callback.
                activity.redPacketViewModel.submitTask(att, url, mt, WebActivityCallback(activity, cb, 1), WebActivityCallback(
                        activity, cb, 2))
                activity.awaitingCallback = false
                return

            }
        }

    }
}
