/*
 * Re-enables a button once a String result arrives. Mode 0 ignores the message and submits a task
 * through the host's view model, and any other mode toasts the message. Of the two callbacks
 * passed to submitTask, mode 0 expects a PrePayResponse and mode 1 expects a String.
 */
package app.ui.home

import android.view.View
import app.helpers.UiHelpers

class ResultHandler(
    val button: View,
    val host: LoginDialogFragment,
    private val mode: Int
) : Function1<String, Unit> {

    override fun invoke(message: String): Unit {
        button.setEnabled(true)
        when (mode) {
            0 -> {
                val viewModel = host.viewModel
                val onSuccess = ResultCallback(host, 0)
                viewModel.submitTask(host.dialogFlag, "26_NEW_YEAR", 0, onSuccess, ResultCallback(host, 1))
            }
            else -> {
                val context = host.context
                if (context != null) {
                    UiHelpers.showToast(context, message)
                }
            }
        }
    }
}
