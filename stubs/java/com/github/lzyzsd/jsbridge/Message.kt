// Stand-in for JsBridge (com.github.lzyzsd:jsbridge, served by no registry): one message between the page and native code.
package com.github.lzyzsd.jsbridge

import org.json.JSONObject

class Message {
    var callbackId: String? = null
    var responseId: String? = null
    var responseData: String? = null
    var data: String? = null
    var handlerName: String? = null

    fun toJson(): String = JSONObject().apply {
        callbackId?.let { put("callbackId", it) }
        responseId?.let { put("responseId", it) }
        responseData?.let { put("responseData", it) }
        data?.let { put("data", it) }
        handlerName?.let { put("handlerName", it) }
    }.toString()

    companion object {
        fun toObject(json: String): Message {
            val o = JSONObject(json)
            return Message().apply {
                // A field sent as an empty string comes back null here, unlike JsBridge, which
                // keeps the empty string.
                callbackId = o.optString("callbackId").ifEmpty { null }
                responseId = o.optString("responseId").ifEmpty { null }
                responseData = o.optString("responseData").ifEmpty { null }
                data = o.optString("data").ifEmpty { null }
                handlerName = o.optString("handlerName").ifEmpty { null }
            }
        }
    }
}
