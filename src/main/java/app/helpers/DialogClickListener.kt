/*
 * Runs the optional callback with the dialog and then always dismisses it; mode 0 requires a
 * non-null callback, while other modes skip a null one.
 */
package app.helpers

import android.app.AlertDialog
import android.view.View

class DialogClickListener(
    private val callback: ((AlertDialog) -> Unit)?,
    private val dialog: AlertDialog,
    private val mode: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> { // 关闭对话框前执行回调
                val shouldDismiss = true
                callback!!(dialog)
                if (shouldDismiss) dialog.dismiss()
            }
            else -> { // 执行回调后关闭对话框
                val shouldDismiss = true
                callback?.invoke(dialog)
                if (shouldDismiss) dialog.dismiss()
            }
        }
    }
}
