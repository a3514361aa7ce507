/*
 * Answers calls from JavaScript through jsbridge, where the type chooses between going back in
 * WebActivity, starting the cash-out flow, or reloading a BridgeWebView. For type 1, the payload's
 * param object is copied into activity fields. fetchOpenId is then given a success callback that
 * submits the task, plus callbacks that report back to the page.
 */
package app.auth

import ai.dorravex.app.WebActivity
import android.view.KeyEvent
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.github.lzyzsd.jsbridge.BridgeWebView
import ai.dorravex.app.utils.AppLogger
import org.json.JSONObject

/**
 * The target is declared as KeyEvent.Callback so that both an Activity and a View fit, and each
 * type casts it as needed.
 */
class JsBridgeHandler(private val target: KeyEvent.Callback, private val type: Int) : BridgeHandler {
    override fun handler(data: String?, callback: CallBackFunction) {
        when (type) {
            0 -> (target as WebActivity).goBackOrFinish()

            1 -> {
                val activity = target as WebActivity
                // Empty data returns without calling the page callback.
                if (data.isNullOrEmpty()) return
                try {
                    // A payload without a param object also returns silently.
                    val param = JSONObject(data).optJSONObject("param") ?: return
                    val taskCode = param.optString("taskCode")
                    activity.pendingUrl = taskCode
                    // Missing numeric keys default to 0.
                    activity.loadState = param.optInt("amount", 0)
                    activity.errorCount = param.optInt("inviteeId", 0)
                    activity.jsCallback = callback
                    activity.redPacketViewModel.fetchOpenId(
                        RedPacketSuccessCallback(activity, taskCode, activity.loadState, activity.errorCount, callback),
                        WebActivityCallback(activity, callback, 0),
                        WebActivityTask(activity, 0))
                } catch (e: Exception) {
                    // Parse and other failures are logged, and the page receives "{}".
                    AppLogger.logError(activity, "CashOut error: ${e.message}")
                    callback.onCallBack("{}")
                }
            }

            else -> (target as BridgeWebView).reload()
        }
    }
}
