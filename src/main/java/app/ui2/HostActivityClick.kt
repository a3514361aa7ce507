package app.ui2

import ai.dorravex.app.WebActivity
import android.app.AlertDialog
import app.fenmenix.AdOutcome
import kotlinx.coroutines.CancellableContinuation

/**
 * The splash ad's tap (FenmeNixManager): DispatchClickListener's type 1, moved here under the name its caller uses.
 * Opens the ad link in WebActivity, dismisses the dialog and resumes the waiting coroutine.
 */
fun HostActivity.dispatchClick(url: String, dialog: AlertDialog, cont: CancellableContinuation<Any>) {
    val activity = this
    WebActivity.launch(activity, url)
    dialog.dismiss()
    // Resumes only while active, so a cancelled or already resumed wait is left alone.
    if (cont.isActive) cont.resumeWith(Result.success(AdOutcome.Ignored))
}
