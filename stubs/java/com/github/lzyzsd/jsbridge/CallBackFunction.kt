// Stand-in for JsBridge (com.github.lzyzsd:jsbridge, served by no registry): the answer to one JS call.
package com.github.lzyzsd.jsbridge

fun interface CallBackFunction {
    fun onCallBack(data: String?)
}
