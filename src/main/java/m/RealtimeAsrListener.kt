/*
 * Translates WebSocket events into calls on a RealtimeAsrClient. Each text message is parsed as a
 * JSON object: error replies fail the session, "fixed" segments are merged into the client's
 * committed text, and an end marker finishes the session with that text. Connection failures
 * become user-facing messages. A close without a prior ending finishes the session with whatever
 * text was committed.
 */
package m

import app.lambdas.SwitchFunction0
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import ai.dorravex.app.utils.AppLogger
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

class RealtimeAsrListener(private val client: RealtimeAsrClient, private val onOpened: () -> Unit) : WebSocketListener() {
    override fun onOpen(webSocket: WebSocket, response: Response) {
        AppLogger.i(this, "RealtimeAsrClient", "onOpen")
        // onOpened runs on the main thread and is skipped if the session has already ended.
        client.handler.post { if (!client.finished) onOpened() }
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        AppLogger.i(client, "RealtimeAsrClient", "onMessage: $text")
        try {
            val json = client.json.parseToJsonElement(text).jsonObject
            // 服务端返回 type=error 表示识别异常
            if (client.getStringField(json, "type") == "error") {
                client.fail(client.getStringField(json, "message") ?: "语音识别失败")
                return
            }
            // code 非 0 表示识别失败
            val code = json["code"]?.jsonPrimitive?.content?.toIntOrNull()
            // A code that is missing or not an integer yields null and is not treated as an error.
            if (code != null && code != 0) {
                client.fail(client.getStringField(json, "msg") ?: "语音识别失败")
                return
            }
            val type = client.getStringField(json, "type")
            val result = client.getStringField(json, "text") ?: "" // 本句识别文本
            // Only the exact content "true" sets isEnd; any other value, or no end key, counts as
            // false.
            val isEnd = json["end"]?.jsonPrimitive?.content?.toBooleanStrictOrNull() == true // 音频流结束标记
            // fixed 时把本句结果合并到累计文本
            if (type == "fixed" && result.length > 0) {
                client.committedText = RealtimeAsrClient.merge(client.committedText, result)
                client.handler.post { SwitchFunction0(9, client)() }
            }
            if (isEnd) {
                // Runs after the merge above, so a fixed segment carried in the same message as
                // the end marker is included.
                client.finish(client.committedText)
            }
        } catch (e: Exception) {
            AppLogger.e(client, "RealtimeAsrClient", "parse message failed: " + e.message)
            // Any parse or shape error, such as a message that is not an object, ends the session
            // through fail.
            client.fail("识别结果解析失败")
        }
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        AppLogger.e(this, "RealtimeAsrClient", "onFailure: code=${response?.code} message=${t.message}")
        // 将 HTTP 状态码映射为中文提示
        val msg = when (response?.code) {
            503 -> "语音识别服务未启用"
            429 -> "语音识别并发已满，请稍后重试"
            405 -> "语音识别连接失败，请稍后重试"
            else -> t.message ?: "WebSocket 连接失败"
        }
        client.fail(msg)
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        AppLogger.i(this, "RealtimeAsrClient", "onClosed: code=$code reason=$reason")
        // 连接已关闭时兜底收尾
        if (!client.finished) {
            client.finish(client.committedText)
        }
    }
}
