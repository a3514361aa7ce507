package app.ui.listeners

import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView

/** Reports the page's load progress and title to the page's screen; the page's camera/microphone requests go to its host. */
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

    override fun onPermissionRequest(request: PermissionRequest) = host.onPermissionRequest(request)

    override fun onPermissionRequestCanceled(request: PermissionRequest) = host.onPermissionRequestCanceled(request)
}
