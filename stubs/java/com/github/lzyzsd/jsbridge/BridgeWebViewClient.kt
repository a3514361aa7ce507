// Stand-in for JsBridge (com.github.lzyzsd:jsbridge, served by no registry): the client that puts the bridge's JS
// (window.WebViewJavascriptBridge) into each page when it finishes loading.
package com.github.lzyzsd.jsbridge

import android.webkit.WebView
import android.webkit.WebViewClient

open class BridgeWebViewClient(private val webView: BridgeWebView) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        webView.injectBridge()
    }
}
