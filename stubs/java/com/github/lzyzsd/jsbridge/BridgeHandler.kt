// Stand-in for JsBridge (com.github.lzyzsd:jsbridge, served by no registry): a native handler the page calls by name.
package com.github.lzyzsd.jsbridge

fun interface BridgeHandler {
    fun handler(data: String?, function: CallBackFunction)
}
