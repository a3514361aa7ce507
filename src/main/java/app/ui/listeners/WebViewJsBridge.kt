package app.ui.listeners

import android.content.BroadcastReceiver
import android.content.Context
import com.github.lzyzsd.jsbridge.BridgeWebView
import kotlinx.coroutines.CoroutineScope

/** The web page's helper: the receiver it registered (unregistered by the page's screen when it goes). */
class WebViewJsBridge(val context: Context, val scope: CoroutineScope, val webView: BridgeWebView) {
    var isRegistered = false
    var receiver: BroadcastReceiver? = null
    /** Ids of the downloads this page started; DownloadCompleteReceiver answers only these. */
    val downloadIds = mutableSetOf<Long>()
}
