/*
 * Receives events for the first connection opened by ChatStream.start. onOpen resets the stream,
 * so each accepted connection starts from an empty answer, and each decoded event with plusContent
 * goes to appendChunk. onClosed marks the stream closed and posts DispatchRunnable(16, stream).
 * onFailure either reports through reportFailure or, for one body error code, posts
 * ChatLoginExpiredEvent and restarts with the same params after 5 seconds.
 */
package app.net.sse

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import app.ui.DispatchRunnable
import org.greenrobot.eventbus.EventBus
import java.io.IOException
import login.ChatLoginExpiredEvent
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import org.json.JSONException
import org.json.JSONObject
import kotlinx.serialization.json.Json
import ai.dorravex.app.utils.AppLogger

// SSE 事件监听器：承担首次发送时的连接建立和事件接收。
class StartListener(
    val stream: ChatStream,
    val json: Json,
    val params: String,
    val prefill: String
) : EventSourceListener() {
    // 连接关闭：切换 closed 状态，并通知主线程流已结束。
    override fun onClosed(eventSource: EventSource) {
        super.onClosed(eventSource)
        stream.closed = true
        AppLogger.log(this, "eventSource", "onClosed sse 链接关闭 (start)")
        stream.mainHandler.post(DispatchRunnable(16, stream))
    }

    override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
        super.onEvent(eventSource, id, type, data)
        // 跳过 keep-alive 心跳事件、空心跳、缓存标记和终止标记，它们无业务内容。
        if (type == "keep-alive" || data.trim() == "{}" || data == "[CACHE]" || data == "[DONE]") return
        try {
            val dto = json.decodeFromString(AiAnswerData.serializer(), data)
            // messageId is taken from every decoded event, even one with no plusContent, which is
            // then not passed on.
            stream.messageId = dto.answerId.toString()
            val eventPlusContent = dto.plusContent
            eventPlusContent?.let {
                // isFirst is true while the builder is still empty and this chunk's plusContent is
                // not, checked before appendChunk writes. A chunk whose text is filtered away
                // therefore leaves the next chunk first as well.
                ChatStream.appendChunk(
                    stream, dto,
                    isFirst = stream.answerBuilder.isEmpty() && eventPlusContent.isNotEmpty(),
                    isDone = eventPlusContent == "[DONE]"
                )
            }
        } catch (e: Exception) {
            // Decode errors and exceptions from appendChunk are logged, and only this event is
            // lost.
            AppLogger.log(this, "eventSource", "onEvent 业务数据解析失败(start): ${e.message}")
        }
    }

    override fun onFailure(
        eventSource: EventSource,
        e: Throwable?,
        response: Response?
    ) {
        super.onFailure(eventSource, e, response)
        AppLogger.log(
            this,
            "eventSource",
            "onFailure sse ${e?.message}, response: ${response?.code}"
        )
        val pending = response
        if (pending != null) {
            AppLogger.log(this, "eventSource", "onFailure response not null, code: ${pending.code}")
            // Codes of 400 and above are reported without reading the body.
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
                AppLogger.log(this, "eventSource", "onFailure responseBody not null, trying to read body")
                try {
                    // string() consumes the body, so it is read once here and then parsed below.
                    body = responseBody.string()
                    AppLogger.log(this, "eventSource", "onFailure body content: $body")
                } catch (ex: IOException) {
                    AppLogger.log(this, "eventSource", "onFailure IOException reading body: ${ex.message}")
                    ChatStream.reportFailure(stream, e)
                    return
                }
            } else {
                AppLogger.log(this, "eventSource", "onFailure responseBody is null")
            }
            if (!TextUtils.isEmpty(body)) {
                AppLogger.log(this, "eventSource", "onFailure body is not empty, trying to parse JSON")
                try {
                    val jsonObject = JSONObject(body)
                    if (jsonObject.has("code") && jsonObject.optString("code", "0") == "AUTH-LOGIN-100006") {
                        AppLogger.log(this, "eventSource", "onFailure found AUTH-LOGIN-100006, scheduling reconnect")
                        EventBus.getDefault().post(ChatLoginExpiredEvent())
                        // The restart goes through start, which cancels the current source,
                        // resets, and opens a new one with a new StartListener. This handler is a
                        // fresh one, so ChatStreamRegistry.close, which clears only mainHandler,
                        // does not cancel the delayed call. Each repeat of the code schedules
                        // another restart.
                        Handler(Looper.getMainLooper()).postDelayed(
                            { stream.start(params, prefill) }, 5000
                        )
                        return
                    }
                    AppLogger.log(this, "eventSource", "onFailure JSON parsed but not AUTH error, calling onOtherFailed")
                    ChatStream.reportFailure(stream, e)
                } catch (ex: JSONException) {
                    AppLogger.log(this, "eventSource", "onFailure JSONException parsing body: ${ex.message}, calling onOtherFailed")
                    ChatStream.reportFailure(stream, e)
                }
                // Any other parsed body, and a body that is not JSON, both end in reportFailure.
                return
            }
            AppLogger.log(this, "eventSource", "onFailure body is empty, calling onOtherFailed")
            ChatStream.reportFailure(stream, e)
        } else {
            AppLogger.log(this, "eventSource", "onFailure response is null, calling onOtherFailed")
            ChatStream.reportFailure(stream, e)
        }
    }

    // 连接已打开：清除 closed 状态并重置累积内容。
    override fun onOpen(eventSource: EventSource, response: Response) {
        super.onOpen(eventSource, response)
        AppLogger.log(this, "eventSource", "onOpen 建立sse链接 (start)")
        stream.closed = false
        // Runs before any onEvent of this connection, so the answer is rebuilt from empty for the
        // accepted response.
        stream.reset()
    }
}
