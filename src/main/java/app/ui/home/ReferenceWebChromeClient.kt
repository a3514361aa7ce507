package app.ui.home

import android.util.Log
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient

/** The chrome client of the reference snippets' pages: their console goes to the log. */
class ReferenceWebChromeClient(private val kind: Int) : WebChromeClient() {
    override fun onConsoleMessage(message: ConsoleMessage): Boolean {
        Log.d("ReferenceDialogAdapter", "console: ${message.message()}")
        return true
    }
}
