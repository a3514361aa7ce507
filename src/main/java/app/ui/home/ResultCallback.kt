/*
 * Handles a result passed to a LoginDialogFragment as a single Any argument, with behaviour chosen
 * by a fixed mode. Modes 0 and 4 treat the argument as a PrePayResponse and may start a WeChat
 * merchant transfer before dismissing the dialog. Every other mode treats the argument as a String
 * message and shows it as a toast. An argument of the wrong type for the mode throws
 * ClassCastException at the cast.
 */
package app.ui.home

import app.helpers.UiHelpers
import app.helpers.WeChatHelper

class ResultCallback(
    val host: LoginDialogFragment,
    private val mode: Int
) : Function1<Any, Unit> {

    override fun invoke(arg: Any): Unit {
        when (mode) {
            4 -> {
                val result = arg as PrePayResponse
                val state = result.state
                val packageInfo = result.packageInfo
                // The transfer starts only while waiting for confirmation with a non-empty
                // package. The dialog closes either way, even without a context.
                if (state == "WAIT_USER_CONFIRM" && packageInfo != null && packageInfo.length != 0) {
                    val context = host.context
                    context?.let { c -> WeChatHelper.sendMerchantTransfer(c, packageInfo) }
                    host.dismiss()
                } else {
                    host.dismiss()
                }
                return
            }
            0 -> {
                val result = arg as PrePayResponse
                val state = result.state
                val packageInfo = result.packageInfo
                // Same check and outcome as mode 4.
                if (state == "WAIT_USER_CONFIRM" && packageInfo != null && packageInfo.length != 0) {
                    val context = host.context
                    context?.let { c -> WeChatHelper.sendMerchantTransfer(c, packageInfo) }
                    host.dismiss()
                } else {
                    host.dismiss()
                }
                return
            }
            else -> {
                val message = arg as String
                val context = host.context
                // No toast is shown when the fragment has no context, for example after it has
                // been detached.
                if (context != null) {
                    UiHelpers.showToast(context, message)
                }
                return
            }
        }
    }
}
