package app.ui.listeners

import ai.dorravex.app.utils.webconfig.DownloadCompleteReceiver
import ai.dorravex.app.utils.webconfig.FetchTokenAction
import ai.dorravex.app.utils.webconfig.ShareMiniProgramAction
import ai.dorravex.app.utils.webconfig.ShareUrlAction
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.webkit.URLUtil
import androidx.core.content.ContextCompat
import com.github.lzyzsd.jsbridge.BridgeWebView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * The web page's helper (WebViewJsHandlerHelper in the actions it serves): it registers the page's bridge handlers
 * (the token, the app version, the refresh token, the case token, sharing a link or a mini program to WeChat, a
 * reload) and downloads the files the page offers, with the receiver that tells when one of them is complete
 * (unregistered by the page's screen when it goes). The page's calls come as {"param": {...}}, as CashDorravexOut's.
 */
class WebViewJsBridge(val context: Context, val scope: CoroutineScope, val webView: BridgeWebView) {
    var isRegistered = false
    var receiver: BroadcastReceiver? = null
    /** Ids of the downloads this page started; DownloadCompleteReceiver answers only these. */
    val downloadIds = mutableSetOf<Long>()

    init {
        webView.registerHandler("getToken", JsBridgeHandler(0))
        webView.registerHandler("getVersion", JsBridgeHandler(1))
        webView.registerHandler("getRefreshToken", JsBridgeHandler(2))
        webView.registerHandler("getAiCaseToken") { _, callback -> scope.launch { FetchTokenAction(callback).run() } }
        webView.registerHandler("shareUrl") { data, callback ->
            scope.launch { ShareUrlAction(this@WebViewJsBridge, param(data)?.optString("url")?.ifEmpty { null }, callback).run() }
        }
        webView.registerHandler("shareMiniProgram") { data, _ ->
            val p = param(data) ?: JSONObject()
            fun str(key: String) = p.optString(key).ifEmpty { null }
            scope.launch {
                ShareMiniProgramAction(this@WebViewJsBridge, str("webPageUrl"), str("userName"), str("path"), str("title"),
                    str("text"), str("miniProgramImageUrl"), p.optInt("miniProgramType", 0)).run()
            }
        }
        webView.registerHandler("reload", app.auth.JsBridgeHandler(webView, 2))
        webView.setDownloadListener { url, userAgent, contentDisposition, mimeType, _ -> download(url, userAgent, contentDisposition, mimeType) }
    }

    private fun param(data: String?) = runCatching { JSONObject(data ?: "").optJSONObject("param") }.getOrNull()

    /** Hands the file to the download manager (into Downloads) and listens for the end of the downloads it started. */
    private fun download(url: String, userAgent: String?, contentDisposition: String?, mimeType: String?) {
        val request = (runCatching { DownloadManager.Request(Uri.parse(url)) }.getOrNull() ?: return)
            .setMimeType(mimeType)
            .addRequestHeader("User-Agent", userAgent)
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimeType))
        downloadIds += context.getSystemService(DownloadManager::class.java).enqueue(request)
        if (!isRegistered) {
            receiver = DownloadCompleteReceiver(this).also {
                ContextCompat.registerReceiver(context, it, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED)
            }
            isRegistered = true
        }
    }
}
