package app.net.sse

/** A listener of a chat stream (HomeStreamListener): each decoded chunk, the first and the last flagged. */
interface ChatStreamListener {
    fun onDataReceived(data: AiAnswerData?, beginText: Boolean, done: Boolean)
}
