package app.net.sse

/** A listener of a chat stream (HomeStreamListener): each decoded chunk, the first and the last flagged. */
interface EventListener2 {
    fun onDataReceived(data: AiAnswerData?, beginText: Boolean, done: Boolean)
}
