/*
 * Owns one streaming recognition connection and moves its outcome onto the main thread for the
 * home screen. Network callbacks reach finish or fail, which share the finished flag so that only
 * the first of them has any effect. Each of them posts a main-thread block that clears the
 * screen's recording, connected and running flags and drops its session, then ends the socket.
 * finish merges the final text into the pending input, while fail shows an error and writes back
 * no text. merge decides how a new piece of text joins the text already held.
 */
package m

import android.os.Handler
import android.os.Looper
import app.fenmenix.CommonUtils
import app.helpers.AppUtils
import ai.dorravex.app.ui.home.HomeFragment
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.WebSocket
import ui.wrapper.TypedWrapper

class RealtimeAsrClient(internal val listener: TypedWrapper) {

    /**
     * Built on the main looper, so posted blocks touch the fragment on the UI thread.
     */
    internal val handler =
        Handler(Looper.getMainLooper())
    internal val json =
        Json { ignoreUnknownKeys = true }

    /**
     * A read timeout of zero disables it, so a long silence never ends the socket; the 20-second
     * ping keeps the connection checked instead.
     */
    val httpClient = OkHttpClient.Builder()
        .protocols(listOf(Protocol.HTTP_1_1))
        .connectTimeout(30L, TimeUnit.SECONDS)
        .readTimeout(0L, TimeUnit.MILLISECONDS)
        .writeTimeout(30L, TimeUnit.SECONDS)
        .pingInterval(20L, TimeUnit.SECONDS)
        .build()

    var webSocket: WebSocket? = null
    /**
     * Set by whichever of finish or fail runs first; later calls to either return at once.
     */
    internal var finished = false
    internal var committedText: String = ""

    fun getStringField(element: JsonObject, name: String): String? {
        var item = element[name]
        return item?.jsonPrimitive?.contentOrNull  // 取字段的字符串内容，字段缺失时返回 null
    }

    /** 识别正常结束时调用，回写最终识别结果并正常关闭连接 */
    internal fun finish(finalText: String) {
        if (finished) return
        finished = true
        // The UI work is only queued here, so the socket is closed below before this block runs.
        handler.post {
            val fragment = listener.value as HomeFragment

            // 状态收口放在 fail / finish 的统一出口中处理
            fragment.recording = false
            fragment.connected = false
            fragment.running = false
            fragment.onRecordingStateChanged(false)

            // 将 ASR 最终识别结果合并回临时语音输入缓冲区
            if (finalText.isNotBlank()) {
                // Example: pending "ab" and final "abc" give "abc", and the input box then shows
                // inputText followed by that.
                fragment.pendingInputText = merge(fragment.pendingInputText, finalText)
                with(AppUtils) { (
                    fragment.binding!!.etAskQuestion).setTextSafely(
                    fragment.inputText + fragment.pendingInputText
                ) }
            }

            // 回到空闲态，并丢弃当前 ASR 会话对象
            fragment.resetVoiceInput()
            fragment.streamSession = null
        }

        // 正常关闭 WebSocket 连接
        webSocket?.close(1000, "session finished")
        // Close code 1000 used above is the standard WebSocket normal-closure status.
        webSocket = null
    }

    /** 连接失败或出错后调用，通知上层停止录音并提示错误 */
    internal fun fail(message: String) {
        if (finished) return
        finished = true
        handler.post {
            val fragment = listener.value as HomeFragment

            fragment.recording = false
            fragment.connected = false
            fragment.running = false
            fragment.onRecordingStateChanged(false)

            // fail 时不回写残缺识别结果，避免把异常状态下的部分文本误塞回输入框
            fragment.showErrorAndReset(message)
            fragment.streamSession = null
        }

        // 异常路径使用 cancel() 强制关闭底层连接，而不是走正常 close
        webSocket?.cancel()
        // cancel above drops the connection at once, without a closing handshake.
        webSocket = null
    }

    companion object {

        /**
         * 短音频文本合并策略：
         * 1. 新文本为空，保留当前文本；当前为空，直接用新文本（首段）；
         * 2. 新文本和当前完全一致，不追加（去重）；
         * 3. 新文本以当前文本开头，直接替换为新文本；
         * 4. 新文本已包含在当前文本中（前缀/后缀/中间），不追加（去重）；
         * 5. 无重叠，拼接新文本。
         */
        fun merge(current: String, incoming: String): String {
            if (incoming.isBlank()) return current
            if (current.isBlank()) return incoming

            if (incoming == current) return current

            // Example: current "ab" with incoming "abc" returns "abc"; current "hello" with
            // incoming "ll" hits the contains test and returns "hello"; "ab" with "cd" goes to
            // concatTwo.
            if (incoming.startsWith(current)) {
                return incoming
            } else if (current.startsWith(incoming) || current.endsWith(incoming) || current.contains(incoming)) {
                return current
            } else {
                return CommonUtils.concatTwo(current, incoming)
            }
        }
    }
}
