/*
 * Reacts to a download-finished broadcast by reading its DownloadManager id and checking it
 * against the bridge's downloadIds set. A matching id is removed, and a dialog opens on the
 * bridge's context; its positive button opens the downloads page.
 */
package ai.dorravex.app.utils.webconfig

import ai.dorravex.app.R
import app.helpers.UiHelpers
import app.helpers.showDialog
import app.ui.listeners.WebViewJsBridge
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class DownloadCompleteReceiver(
    private val helper: WebViewJsBridge
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        intent ?: return
        val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L)
        // A missing extra gives -1 and ends here. Because remove succeeds only once per id, a
        // repeated broadcast for the same id shows no second dialog.
        if (downloadId < 0) return

        // Only react to downloads this helper started itself
        if (helper.downloadIds.remove(downloadId)) {
            val ctx = helper.context
            showDialog(
                context = ctx,
                title = ctx.getString(R.string.download_complete_title),
                message = ctx.getString(R.string.download_complete_message),
                positiveText = ctx.getString(R.string.download_view_now),
                negativeText = ctx.getString(R.string.common_cancel),
                positiveCallback = {
                    UiHelpers.openDownloadsPage(ctx)
                }
            )
        }
    }
}
