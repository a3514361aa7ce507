/*
 * Receives events on a resumed connection and feeds them into the same ChatStream as the first
 * connection. Each event is decoded and may show that the server replayed the whole answer. It may
 * also seed an empty builder with its full content, and it is then passed to appendChunk. Unlike
 * StartListener, onOpen does not reset, so text gathered before the break is kept; every failure
 * ends in reportFailure.
 */
package app.net.sse

import android.text.TextUtils
import app.ui.DispatchRunnable
import java.io.IOException
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import org.json.JSONException
import org.json.JSONObject
import kotlinx.serialization.json.Json
import ai.dorravex.app.utils.AppLogger

// SSE 事件监听器：承担断线重连后的数据接收。
class ReconnectListener(
    val stream: ChatStream,
    val json: Json,
    val prefill: String
) : EventSourceListener() {

    // 连接关闭：切换 closed 状态，并通知主线程流已结束。
    override fun onClosed(eventSource: EventSource) {
        super.onClosed(eventSource)
        stream.closed = true
        AppLogger.log(this, "eventSource", "onClosed sse 链接关闭 (reconnect)")
        stream.mainHandler.post(DispatchRunnable(16, stream))
    }

    override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
        super.onEvent(eventSource, id, type, data)
        // This is the same StringBuilder as stream.answerBuilder. reset clears it in place, so the
        // local reference stays valid after a replay reset.
        val accumulated = stream.answerBuilder
        // A bare "[DONE]" data line is dropped here; the end is signalled by a decoded event whose
        // plusContent is "[DONE]".
        if (type == "keep-alive" || data.trim() == "{}" || data == "[CACHE]" || data == "[DONE]") return
        try {
            val dto = json.decodeFromString(AiAnswerData.serializer(), data)
            val reconnectAnswerId = dto.answerId
            val reconnectPlusContent = dto.plusContent
            stream.messageId = reconnectAnswerId.toString()
            // tag is set only on this path.
            stream.tag = dto.agent?.toString()
            val serverText = dto.content
            // 有待校验的续传内容时，用 content 与 plusContent 比对判断服务端是否重放了整个流；
            // 命中则丢弃预填内容，依靠重放重建。
            val pendingResume = stream.resumeText
            var isReplay = false
            if (pendingResume != null && !serverText.isNullOrEmpty()) {
                // Example: with resumeText set, content "Hello world" and plusContent "Hello"
                // count as a replay, so the stream is reset and rebuilt from the events. With
                // plusContent " world!" it is not a replay, and the accumulated text is kept.
                val tail = reconnectPlusContent?.takeIf { it.isNotEmpty() && it != "[DONE]" } ?: ""
                if (tail.isNotEmpty()) {
                    isReplay = serverText.startsWith(tail)
                    // resumeText is cleared once a non-empty tail has been compared, so the check
                    // runs on one event only. Events with an empty or "[DONE]" tail leave it
                    // pending.
                    stream.resumeText = null
                    if (isReplay) {
                        AppLogger.log(this, "eventSource", "reconnect: 检测到服务端重放流，丢弃预填内容(${prefill.length}字符)，依靠重放重建")
                        stream.reset()
                    }
                }
            }
            // 本地无累积内容且未命中重放时，把 serverText 作为首段写入。
            if (accumulated.isEmpty() && !serverText.isNullOrEmpty() && !isReplay)
                accumulated.append(serverText)
            if (reconnectPlusContent != null)
                ChatStream.appendChunk(
                    stream, dto,
                    isFirst = accumulated.isEmpty() && reconnectPlusContent.isNotEmpty(),
                    isDone = reconnectPlusContent == "[DONE]"
                )
        } catch (e: Exception) {
            // Decode errors and any exception from appendChunk are logged, and only this event is
            // dropped.
            AppLogger.log(this, "eventSource", "onEvent 业务数据解析失败(reconnect): ${e.message}")
        }
    }

    // 所有失败（包括鉴权失败）都直接交给 reportFailure，不在此处重连。
    override fun onFailure(
        eventSource: EventSource,
        e: Throwable?,
        response: Response?
    ) {
        // Every branch ends in reportFailure(stream, e) and the branches differ only in logging.
        // Codes of 400 and above skip reading the body, and a body code that makes StartListener
        // restart is reported here like any other failure.
        super.onFailure(eventSource, e, response)
        AppLogger.log(this, "eventSource", "onFailure sse ${e?.message}, response: ${response?.code}")
        val pending = response
        if (pending != null) {
            AppLogger.log(this, "eventSource", "onFailure response not null, code: ${pending.code}")
            if (pending.code >= 400) {
                AppLogger.log(
                    this,
                    "eventSource",
                    "onFailure HTTP error code ${pending.code}, calling onOtherFailed directly"
                )
                ChatStream.reportFailure(stream, e)
                return
            }
            var body: String? = null
            val responseBody = pending.body
            if (responseBody != null) {
                try {
                    // string() consumes the body, so it can be read only once.
                    body = responseBody.string()
                    AppLogger.log(this, "eventSource", "onFailure body content: $body")
                } catch (ex: IOException) {
                    AppLogger.log(this, "eventSource", "onFailure IOException reading body: ${ex.message}")
                    ChatStream.reportFailure(stream, e)
                    return
                }
            }
            if (!TextUtils.isEmpty(body)) {
                try {
                    val jsonObject = JSONObject(body)
                    if (jsonObject.has("code") && jsonObject.optString("code", "0") == "AUTH-LOGIN-100006") {
                        AppLogger.log(this, "eventSource", "onFailure found AUTH-LOGIN-100006, scheduling reconnect")
                        ChatStream.reportFailure(stream, e)
                        return
                    }
                    AppLogger.log(this, "eventSource", "onFailure JSON parsed but not AUTH error, calling onOtherFailed")
                    ChatStream.reportFailure(stream, e)
                } catch (ex: JSONException) {
                    AppLogger.log(this, "eventSource", "onFailure JSONException parsing body: ${ex.message}, calling onOtherFailed")
                    ChatStream.reportFailure(stream, e)
                }
                return
            }
            AppLogger.log(this, "eventSource", "onFailure body is empty, calling onOtherFailed")
            ChatStream.reportFailure(stream, e)
        } else {
            AppLogger.log(this, "eventSource", "onFailure response is null, calling onOtherFailed")
            ChatStream.reportFailure(stream, e)
        }
    }

    // 连接已打开：清除 closed 状态。
    override fun onOpen(eventSource: EventSource, response: Response) {
        super.onOpen(eventSource, response)
        AppLogger.log(this, "eventSource", "onOpen 建立sse链接 (reconnect)")
        // No reset here, so the builder keeps the text accumulated before reconnecting.
        stream.closed = false
    }
}
