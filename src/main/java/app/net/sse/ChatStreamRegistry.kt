/*
 * Keeps one ChatStream per answer id, so repeated obtain calls share a stream until close cancels
 * and drops it.
 */
package app.net.sse

object ChatStreamRegistry {
    // 按 key 缓存的流表。
    val streams = HashMap<String, ChatStream>()
    // 若缓存命中返回已有实例；否则新建并加入缓存。
    fun obtain(answerId: String): ChatStream =
        streams[answerId] ?: ChatStream().also { streams[answerId] = it }

    // 取消连接、清理回调与监听器，并把流从缓存中移除。
    fun close(answerId: String) {
        streams[answerId]?.let { s ->
            s.eventSource?.cancel()
            s.eventSource = null
            s.closed = true
            // Drops queued main-thread callbacks, so pending dispatches for this stream don't run
            // after close.
            s.mainHandler.removeCallbacksAndMessages(null)
            s.listeners.clear()
        }
        streams.remove(answerId)
    }
}
