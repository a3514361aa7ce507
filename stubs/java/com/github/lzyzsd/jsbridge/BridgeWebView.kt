// Stand-in for JsBridge's BridgeWebView (com.github.lzyzsd:jsbridge, served by no registry), written from the app's
// callers: registerHandler, callHandler, send and the JS <-> native messages. The page sees
// window.WebViewJavascriptBridge (callHandler/registerHandler/send, as with the library); its messages reach native code
// through addJavascriptInterface ("AndroidJsBridge"), native messages reach the page through evaluateJavascript.
// Messages sent before the page has its bridge wait in startupMessages.
package com.github.lzyzsd.jsbridge

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebView
import org.json.JSONObject

open class BridgeWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    val responseCallbacks = HashMap<String, CallBackFunction>()
    val messageHandlers = HashMap<String, BridgeHandler>()
    var defaultHandler: BridgeHandler = DefaultHandler()
    var startupMessages: MutableList<Message>? = ArrayList()
    private var uniqueId = 0L

    init {
        settings.javaScriptEnabled = true
        addJavascriptInterface(JsReceiver(), "AndroidJsBridge")
        webViewClient = BridgeWebViewClient(this)
    }

    fun registerHandler(handlerName: String, handler: BridgeHandler) { messageHandlers[handlerName] = handler }

    fun send(data: String?) = send(data, null)

    fun send(data: String?, responseCallback: CallBackFunction?) = doSend(null, data, responseCallback)

    fun callHandler(handlerName: String, data: String?, callBack: CallBackFunction?) = doSend(handlerName, data, callBack)

    private fun doSend(handlerName: String?, data: String?, responseCallback: CallBackFunction?) {
        val m = Message().apply { this.data = data; this.handlerName = handlerName }
        if (responseCallback != null) {
            val id = "JAVA_CB_${++uniqueId}_${SystemClock.currentThreadTimeMillis()}"
            responseCallbacks[id] = responseCallback
            m.callbackId = id
        }
        queueMessage(m)
    }

    private fun queueMessage(m: Message) {
        startupMessages?.add(m) ?: dispatchMessage(m)
    }

    private fun dispatchMessage(m: Message) {
        val js = "window.WebViewJavascriptBridge && WebViewJavascriptBridge._handleMessageFromNative(${JSONObject.quote(m.toJson())});"
        post { evaluateJavascript(js, null) }
    }

    /** Called by [BridgeWebViewClient] when a page has loaded: defines the page's bridge and flushes waiting messages. */
    fun injectBridge() {
        evaluateJavascript(BRIDGE_JS, null)
        val waiting = startupMessages
        startupMessages = null
        waiting?.forEach { dispatchMessage(it) }
    }

    /** A message from the page: the answer to a native call, or a call of a native handler. */
    fun handleMessageFromJs(json: String) {
        val m = Message.toObject(json)
        val responseId = m.responseId
        if (responseId != null) {
            responseCallbacks.remove(responseId)?.onCallBack(m.responseData)
            return
        }
        val callbackId = m.callbackId
        val answer = if (callbackId != null) CallBackFunction { data ->
            queueMessage(Message().apply { this.responseId = callbackId; responseData = data })
        } else CallBackFunction { }
        val handler = m.handlerName?.let { messageHandlers[it] } ?: defaultHandler
        handler.handler(m.data, answer)
    }

    /**
     * Unlike JsBridge, which picks up page messages by catching its own custom-scheme URLs in
     * shouldOverrideUrlLoading, this stub has the page call postMessage directly. The post moves
     * handling onto the UI thread, since JavascriptInterface methods are called on a WebView
     * background thread.
     */
    private inner class JsReceiver {
        @JavascriptInterface
        fun postMessage(json: String) { post { handleMessageFromJs(json) } }
    }

    companion object {
        private val BRIDGE_JS = """
            (function() {
              if (window.WebViewJavascriptBridge) return;
              var handlers = {}, callbacks = {}, uid = 1, defaultHandler = null;
              function post(m) { AndroidJsBridge.postMessage(JSON.stringify(m)); }
              function doSend(m, cb) {
                if (cb) { var id = 'cb_' + (uid++) + '_' + Date.now(); callbacks[id] = cb; m.callbackId = id; }
                post(m);
              }
              window.WebViewJavascriptBridge = {
                init: function(h) { defaultHandler = h; },
                registerHandler: function(name, h) { handlers[name] = h; },
                callHandler: function(name, data, cb) { doSend({handlerName: name, data: data}, cb); },
                send: function(data, cb) { doSend({data: data}, cb); },
                _handleMessageFromNative: function(json) {
                  var m = JSON.parse(json);
                  if (m.responseId) { var cb = callbacks[m.responseId]; delete callbacks[m.responseId]; if (cb) cb(m.responseData); return; }
                  var answer = m.callbackId ? function(d) { post({responseId: m.callbackId, responseData: d}); } : function() {};
                  var h = (m.handlerName && handlers[m.handlerName]) || defaultHandler;
                  if (h) h(m.data, answer);
                }
              };
              document.dispatchEvent(new Event('WebViewJavascriptBridgeReady'));
            })();
        """.trimIndent()
    }
}
