/*
 * Clears the WebView's cache, history, web storage and cookies when the user id changes. It queues
 * completion callbacks until cookie removal reports back. Calls for the same user either wait
 * behind that clear or run at once.
 */
package app.helpers

import android.webkit.CookieManager
import android.webkit.WebStorage
import android.webkit.WebView
import ai.dorravex.app.utils.AppLogger

object WebCacheCleaner {
    private var currentUserId = ""
    private var clearState = ClearState.IDLE
    private val pendingCallbacks = ArrayDeque<() -> Unit>()
    /**
     * Each user change takes a new generation, so an older clear's completion does nothing. Its
     * queued callbacks run when the newest clear finishes.
     */
    private var clearGeneration = 0

    fun clearWebCacheForUser(
        webView: WebView,
        newUserId: String,
        onComplete: () -> Unit
    ) {
        // An empty id runs the callback at once and leaves currentUserId and the cache untouched.
        if (newUserId.isEmpty()) {
            onComplete()
            return
        }

        when {
            newUserId != currentUserId -> {
                // 用户变化：清除并等待
                val generation = ++clearGeneration
                currentUserId = newUserId
                clearState = ClearState.CLEARING
                pendingCallbacks.addLast(onComplete)

                val onCleared = {
                    if (generation == clearGeneration) {
                        pendingCallbacks.forEach { it() }
                        pendingCallbacks.clear()
                        clearState = ClearState.COMPLETED
                    }
                }
                AppLogger.logMessage(webView, "clearAllWebViewCache----- 1")
                webView.loadUrl("about:blank")
                webView.clearCache(true)
                webView.clearHistory()
                WebStorage.getInstance().deleteAllData()
                // The cookie callback is posted to the WebView's thread, so queued callbacks run
                // there.
                CookieManager.getInstance().removeAllCookies { webView.post { onCleared() } }
            }

            else -> when (clearState) {
                ClearState.CLEARING -> pendingCallbacks.addLast(onComplete)
                ClearState.COMPLETED -> onComplete()
                ClearState.IDLE -> onComplete()
            }
        }
    }
}
