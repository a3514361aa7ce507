/*
 * Answers every certificate error met by the bridge's web view with a blocking dialog, and hands
 * the user's choice back to the error's handler through two SslDialogClickListener kinds.
 */
package app.ui.listeners

import ai.dorravex.app.R
import android.app.AlertDialog
import android.content.Context
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.github.lzyzsd.jsbridge.BridgeWebViewClient

/** The bridge's client; a certificate error asks the user whether to go on (proceed) or stop (cancel). */
class SslBridgeWebViewClient(webView: BridgeWebView, private val context: Context) : BridgeWebViewClient(webView) {
    /**
     * Super is not called, so the load waits on the handler until one of the dialog's buttons is
     * tapped.
     */
    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // Not cancelable, so back or a tap outside can't close the dialog and leave the handler
        // unanswered.
        AlertDialog.Builder(context)
            .setMessage(R.string.ssl_error_message)
            .setPositiveButton(R.string.ssl_error_continue, SslDialogClickListener(handler, 0))
            .setNegativeButton(R.string.ssl_error_cancel, SslDialogClickListener(handler, 1))
            .setCancelable(false)
            .show()
    }
}
