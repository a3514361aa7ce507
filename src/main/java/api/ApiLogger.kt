/*
 * Sends OkHttp logging-interceptor lines to Logcat under one tag. Text that starts and ends like a
 * JSON object or array is re-parsed and printed with a two-space indent; anything else, or JSON
 * that fails to parse, is logged as received. Both paths end in logChunked, which keeps each
 * Logcat entry at 3800 characters or fewer.
 */
package api

import android.util.Log
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 自定义日志记录器，支持 JSON 格式化 + 超长日志分块输出
 */
class ApiLogger : HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        val trimmed = message.trim()
        // 尝试格式化 JSON
        if ((trimmed.startsWith("{") && trimmed.endsWith("}")) ||
            (trimmed.startsWith("[") && trimmed.endsWith("]"))
        ) {
            try {
                // Only the trimmed text is parsed, but if parsing fails the untrimmed message is
                // logged.
                val formattedJson = when {
                    trimmed.startsWith("{") -> JSONObject(trimmed).toString(2)
                    trimmed.startsWith("[") -> JSONArray(trimmed).toString(2)
                    else -> message
                }
                logChunked(formattedJson)
                return
            } catch (e: JSONException) {
                // 解析 JSON 失败，回退到原始输出
            }
        }
        // 非 JSON 直接输出
        logChunked(message)
    }

    companion object {
        private const val TAG = "ApiLogger"

        /**
         * 分块输出长日志
         */
        @JvmStatic
        fun logChunked(message: String) {
            val maxLogSize = 3800 // 每条日志最大字符数
            if (message.length <= maxLogSize) {
                Log.d(TAG, message)
                return
            }
            // 按行分割更友好
            var start = 0
            val length = message.length
            while (start < length) {
                // 尝试在换行处分割
                var end = message.indexOf('\n', start)
                if (end == -1) end = length
                // 如果单行仍然太长，则强制截断
                while (true) {
                    // Example: a 9000-character line with no newline logs 3800, then 3800, then
                    // 1400 characters.
                    val chunkEnd = minOf(end, start + maxLogSize)
                    val chunk = message.substring(start, chunkEnd)
                    Log.d(TAG, chunk)
                    if (chunkEnd >= end) break
                    start = chunkEnd
                }
                // On the last line end equals length, so start moves past length and the loop
                // stops.
                start = end + 1 // 跳过换行符
            }
        }
    }
}
