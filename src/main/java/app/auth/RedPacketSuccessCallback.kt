/*
 * Runs once the open id is fetched and submits the task using the values captured when the bridge
 * call arrived. Success and failure replies go through WebActivityCallback types 1 and 2.
 */
package app.auth

import ai.dorravex.app.WebActivity
import com.github.lzyzsd.jsbridge.CallBackFunction

class RedPacketSuccessCallback(
    private val activity: WebActivity,
    private val taskCode: String?,
    private val amount: Int,
    private val inviteeId: Int,
    private val callback: CallBackFunction?
) : (String) -> Unit {
    override fun invoke(openId: String) {
        // A null page callback throws here, before the task code is checked.
        val jsCallback = callback!!
        // With a null task code, nothing is submitted and the page gets no reply from this path.
        taskCode?.let { taskCode ->
            activity.redPacketViewModel.submitTask(
                amount,
                taskCode,
                inviteeId,
                WebActivityCallback(activity, jsCallback, 1),
                WebActivityCallback(activity, jsCallback, 2)
            )
        }
    }
}
