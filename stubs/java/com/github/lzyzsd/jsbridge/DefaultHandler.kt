// Stand-in for JsBridge (com.github.lzyzsd:jsbridge, served by no registry): answers a message no handler is named for.
package com.github.lzyzsd.jsbridge

class DefaultHandler : BridgeHandler {
    override fun handler(data: String?, function: CallBackFunction) {
        function.onCallBack("DefaultHandler response data")
    }
}
