package app.net.sse

/** Hands one decoded chunk to the stream's listeners, on the main thread (ChatStream.appendChunk posts it). */
class ChunkDispatch(
    private val stream: ChatStream,
    private val chunk: AiAnswerData,
    private val isFirst: Boolean,
    private val isDone: Boolean
) : Runnable {
    override fun run() {
        for (listener in stream.listeners.toList()) listener.onDataReceived(chunk, isFirst, isDone)
    }
}
