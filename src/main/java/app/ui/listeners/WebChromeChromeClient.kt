package app.ui.listeners

import android.webkit.WebChromeClient
import android.webkit.WebView

/** Reports the page's load progress and title to the page's screen. */
class WebChromeChromeClient(
    private val progressCallback: ((Int) -> Unit)?,
    val host: WebPageHost,
    private val titleCallback: ((String?) -> Unit)?,
) : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        progressCallback?.invoke(newProgress)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        titleCallback?.invoke(title)
    }
}
