/*
 * Runs one streamed chat answer over server-sent events and builds up its text. start sends a
 * signed POST and opens an event source with a StartListener. That listener, or a
 * ReconnectListener, decodes each event and calls appendChunk. appendChunk filters deep-research
 * tags into answerBuilder on the OkHttp worker thread, then posts a ChunkDispatch to the main
 * thread. reportFailure turns errors into main-thread DispatchRunnable posts and treats cancels
 * and aborts as a close; start and StartListener.onOpen both call reset before a new answer is
 * built.
 */
package app.net.sse

import actions.CancelCallAction
import ai.dorravex.app.MyApplication
import android.net.Uri
import android.os.Handler
import android.os.Looper
import app.auth2.TokenManager
import com.aliyun.TigerTally.TigerTallyAPI
import app.ui.DispatchRunnable
import org.greenrobot.eventbus.EventBus
import app.helpers.AppUtils
import app.helpers.TimeZoneProvider
import app.ui.home.HomeStreamListener
import home.ResearchToggle
import app.ui.home.ToggleState
import java.util.concurrent.TimeUnit
import app.auth.LocaleUtils
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.sse.EventSource
import okhttp3.sse.EventSources
import com.tencent.mmkv.MMKV
import ai.dorravex.app.utils.AppLogger
import kotlinx.serialization.json.Json

class ChatStream {
    companion object {
        // 把失败原因转成主线程回调。
        fun reportFailure(stream: ChatStream, error: Throwable?) {
            // A null cause gets the same generic failure message as the else branch below.
            if (error == null) {
                stream.mainHandler.post(app.strict.DispatchRunnable(stream, "其他异常"))
                return
            }
            when {
                // 请求超时。
                "timeout" == error.message ->
                    stream.mainHandler.post(app.strict.DispatchRunnable(stream, "请求超时"))
                // 请求被主动取消或连接中断，不算错误。
                error.message == "stream was reset: CANCEL"
                        || error.message == "Canceled"
                        || error.message == "Software caused connection abort"
                        || error.message == "Socket closed"
                        || error.message?.contains("connection abort") == true
                        || error.message?.contains("Socket closed") == true -> {
                    // Matching is on the message text. An error reading "Socket closed", or any
                    // message containing "connection abort", lands here. It marks the stream
                    // closed and posts the same DispatchRunnable(16, stream) that onClosed posts,
                    // instead of a failure message.
                    AppLogger.log(stream, "eventSource", "onOtherFailed: request canceled or aborted, ignoring.")
                    stream.closed = true
                    stream.mainHandler.post(DispatchRunnable(16, stream))
                }
                // 其他异常。
                else ->
                    stream.mainHandler.post(app.strict.DispatchRunnable(stream, "其他异常"))
            }
        }

        /**
         * Runs on the OkHttp worker thread for each decoded event that has plusContent; the
         * listener computes isFirst and isDone. stageId and phase are overwritten from each chunk,
         * so the deep-research branch is chosen per chunk by its deepResearch value. A plusContent
         * of "[DONE]" adds no text but still queues a ChunkDispatch.
         */
        fun appendChunk(
            stream: ChatStream,
            chunk: AiAnswerData,
            isFirst: Boolean,
            isDone: Boolean
        ) {
            val sb = stream.answerBuilder
            val r = stream.phaseTagRegex
            stream.stageId = chunk.stageId
            stream.phase = chunk.deepResearch
            var part = chunk.plusContent
            if (part == "[DONE]") part = ""
            // 深度研究模式下，根据当前阶段对 part 做后处理。
            if (stream.phase == 1) {
                // ToggleState(true) is posted at most once between resets, on the first non-final
                // deep-research chunk.
                if (!isDone && !stream.signalSent) {
                    stream.signalSent = true
                    EventBus.getDefault().post(ToggleState(true))
                }
                // 第一次收到 [PHASE:NON-MEDICAL] 信号时，切换研究模式状态；
                // 后续 chunk 携带相同信号不能再 post。
                if (!stream.nonMedical && part != null && part.contains("[PHASE:NON-MEDICAL]")) {
                    stream.nonMedical = true
                    val stage = chunk.deepResearchStage
                    // At stage 0 or 99 the flag is still set, but ResearchToggle is not posted
                    // here.
                    if (stage != 0 && stage != 99) {
                        EventBus.getDefault().post(ResearchToggle(true))
                    }
                }
                val stage = chunk.deepResearchStage
                part = when {
                    stage == 99 -> {
                        // The start marker goes straight into the builder, ahead of this chunk's
                        // own text, once between resets.
                        if (!stream.researchStarted) {
                            sb.append("开始研究")
                            stream.researchStarted = true
                        }
                        when {
                            // 当前模式若识别到 [PHASE:NON-MEDICAL]（非医学问题），整体跳过 NODE 处理。
                            stream.nonMedical -> part?.replace(r, "")
                            part.isNullOrEmpty() -> part
                            // 只保留 [NODE:SCHEDULE] 之后、下一个 NODE/PHASE 标签之前的文本，并把多换行压成一个；
                            // 不在调度段落内的文本丢弃。
                            else -> {
                                // Example: "\n[NODE:SCHEDULE]\nPlan\n\n\nstep[NODE:SEARCH]x" loses
                                // the schedule tag and its newlines and turns scheduling on. It is
                                // then cut at [NODE:SEARCH] and collapsed to "Plan\nstep".
                                // Scheduling then ends, so later chunks yield "" until another
                                // [NODE:SCHEDULE] arrives.
                                var v: String = part
                                if (v.contains("[NODE:SCHEDULE]")) {
                                    val scheduleRegex = "\\n*${Regex.escape("[NODE:SCHEDULE]")}\\n*".toRegex()
                                    v = scheduleRegex.replace(v, "")
                                    stream.scheduling = true
                                }
                                val match = r.find(v)
                                var kept = ""
                                // While scheduling, a chunk with no tag is kept whole apart from
                                // newline collapsing, so one schedule section may span many
                                // chunks.
                                if (stream.scheduling) {
                                    if (match != null) {
                                        kept = v.substring(0, match.range.first)
                                            .replace(Regex("\\n{2,}"), "\n")
                                        stream.scheduling = false
                                    } else {
                                        kept = v.replace(Regex("\\n{2,}"), "\n")
                                    }
                                }
                                kept
                            }
                        }
                    }
                    // 其他正数阶段：含标签时去掉标签与换行。
                    stage > 0 -> part?.let {
                        // Any tag makes the whole chunk lose its tags and every \r and \n, so
                        // "[PHASE:X]\nHi\n" becomes "Hi". A chunk without tags keeps its newlines.
                        if (r.containsMatchIn(it)) r.replace(it, "").replace("\r", "").replace("\n", "") else it
                    }
                    else -> part
                }
                // 流结束且阶段为 99 时，发送 ResearchToggle。
                if (isDone && chunk.deepResearchStage == 99)
                    EventBus.getDefault().post(ResearchToggle(true))
            }
            // The text is appended here on the worker thread before the post, so the builder
            // already holds this chunk when ChunkDispatch is queued.
            sb.append(part ?: "")
            // handler 在构造时绑定主 Looper，因此 handler.post(Runnable) 自然切到主线程。
            stream.mainHandler.post(ChunkDispatch(stream, chunk, isFirst, isDone))
        }

    }
    /**
     * Each stream has its own client, built on the app's one client (its interceptors and setting). A gap of more
     * than 120 s between reads fails the connection; keep-alive events count as reads.
     */
    val httpClient: OkHttpClient = MyApplication.instance.networkClient.getClient().newBuilder()
        .connectTimeout(120L, TimeUnit.SECONDS)
        .readTimeout(120L, TimeUnit.SECONDS)
        // OkHttp 4's body logger reads a whole response before handing it on: for an event stream, the answer would
        // only show at its end.
        .apply { interceptors().removeAll { it is okhttp3.logging.HttpLoggingInterceptor } }
        .build()
    @JvmField
    var messageId: String? = null
    /**
     * Set false by each listener's onOpen. Set true by onClosed, by the cancel branch of
     * reportFailure and by ChatStreamRegistry.close.
     */
    var closed = false
    var eventSource: EventSource? = null
    var tag: String? = null
    var stageId: Int? = null
    var phase = 0
    var mode = 1
    // 绑定主 Looper 的 Handler，用于把回调切到主线程。
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Not touched by reset, so listeners survive a restart; only clearListeners and
     * ChatStreamRegistry.close empty it.
     */
    val listeners = ArrayList<ChatStreamListener>()
    val answerBuilder = StringBuilder()
    val pendingBuilder = StringBuilder()
    /**
     * Matches a bracketed NODE or PHASE tag such as "[NODE:SEARCH]" or "[PHASE:NON-MEDICAL]", with
     * at least one character after the colon.
     */
    val phaseTagRegex = Regex("\\[(NODE|PHASE):[^\\]]+]")
    // 深度研究阶段状态：每次 reset() 时清零。
    var scheduling = false
    var researchStarted = false
    var nonMedical = false
    var signalSent = false
    // 非空时，重连后用于校验服务端是否重放了整个流。
    var resumeText: String? = null
    fun addListener(callback: ChatStreamListener) {
        listeners.add(callback)
        AppLogger.log(this, "eventSource", "addListener called. size: ${listeners.size}")
    }

    /**
     * Clears text and deep-research state only; messageId, tag, closed, eventSource, resumeText
     * and listeners keep their values.
     */
    fun reset() {
        pendingBuilder.delete(0, pendingBuilder.length)
        answerBuilder.delete(0, answerBuilder.length)
        stageId = null
        phase = 0
        mode = 1
        scheduling = false
        researchStarted = false
        nonMedical = false
        signalSent = false
    }

    fun clearListeners() {
        listeners.clear()
        AppLogger.log(this, "eventSource", "clearListeners called. size: ${listeners.size}")
    }

    fun getMessageId() = messageId ?: ""

    // 累积到目前为止的全部流式内容。
    fun getAnswer() = answerBuilder.toString()

    fun start(params: String, prefill: String) {
        // The previous connection is cancelled before reset, so its events stop feeding the
        // builders that are about to be cleared.
        eventSource?.cancel()
        reset()
        // Unknown fields in event JSON are ignored rather than failing the decode.
        val json = Json { ignoreUnknownKeys = true }
        AppLogger.logRequest(this, "okhttp.OkHttpClient", "-->url: https://chat-stream.example/mdsse/chat/send")
        AppLogger.logRequest(this, "okhttp.OkHttpClient", "-->sse: $params")
        val host = Uri.parse("https://chat-stream.example/mdsse/chat/send").host.orEmpty()
        val body = params.toRequestBody("application/json".toMediaTypeOrNull())
        // The signature is computed over the same params bytes that are sent as the body.
        val wToken = TigerTallyAPI.vmpSign(1, params.toByteArray())
        // The oaid header is added only when a value is stored under that key.
        val oaid = MMKV.mmkvWithID("uuid").decodeString("oaid_md5", null)
        val request = Request.Builder()
            .url("https://chat-stream.example/mdsse/chat/send")
            .addHeader("User-Agent", AppUtils.getUserAgent())
            .addHeader("wToken", wToken!!)
            .addHeader("Host", host)
            .addHeader("language", LocaleUtils.getSavedLanguage())
            .addHeader("timezone", TimeZoneProvider.getTimeZoneId())
            .addHeader("from", "AndroidAPP")
            .addHeader("ms-version", "2.3.1")
            .apply { oaid?.let { addHeader("oaid", it) } }
            .apply {
                // Authorization is sent only when a non-blank refresh token is stored; the header
                // value itself comes from getAuthHeader.
                val token = TokenManager.getTokenStore().getString("refreshToken", null)
                if (!token.isNullOrBlank()) addHeader("Authorization", TokenManager.getAuthHeader())
            }
            .post(body)
            .build()
        // 异步建立 SSE 连接，事件回调在 OkHttp 的工作线程上执行。
        eventSource = EventSources.createFactory(httpClient).newEventSource(request, StartListener(this, json, params, prefill))
    }
}
