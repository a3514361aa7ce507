// Stand-in for the home chat's answer stream, POST https://chat-stream.example/mdsse/chat/send: server-sent events in
// the shape ChatStream's StartListener decodes (AiAnswerData: answerId, content, gptChatId, plusContent, plusThinking,
// questionId, thinking), one per chunk of the answer, then a last one whose plusContent is "[DONE]". The answer is a
// plain stand-in computed from the question (ChatRequest.content): it repeats it in Markdown with a table of its words
// and a citation mark. Streamed as it is written (sendResponseHeaders(200, 0), then one flush per event).
package ai.dorravex.app.server

import com.sun.net.httpserver.HttpExchange
import kotlinx.serialization.json.*
import java.util.concurrent.atomic.AtomicInteger

private val answerIds = AtomicInteger(1000)

fun answerFor(question: String): String {
    val words = question.split(Regex("\\s+")).filter { it.isNotEmpty() }
    return "You asked: **$question**\n\n| word | letters |\n|---|---|\n" +
        words.joinToString("") { "| $it | ${it.length} |\n" } + "\nThat is ${words.size} words.[citation:1]"
}

/** The streamed endpoints: path -> handler that writes the whole response itself. */
val homeStreams: Map<String, StandInServer.(HttpExchange, String) -> Unit> = mapOf("/mdsse/chat/send" to { ex, body ->
    val question = Json.parseToJsonElement(body).jsonObject["content"]?.jsonPrimitive?.contentOrNull.orEmpty()
    val answerId = answerIds.incrementAndGet()
    ex.responseHeaders.add("Content-Type", "text/event-stream")
    ex.sendResponseHeaders(200, 0)
    ex.responseBody.use { out ->
        val sent = StringBuilder()
        fun event(part: String) {
            if (part != "[DONE]") sent.append(part)
            val data = buildJsonObject {
                put("answerId", answerId); put("content", sent.toString()); put("gptChatId", "gpt-$answerId")
                put("plusContent", part); put("plusThinking", JsonNull); put("questionId", answerId - 1)
                put("thinking", JsonNull)
            }
            out.write("data: $data\n\n".toByteArray()); out.flush()
            Thread.sleep(20)
        }
        Regex("\\S+\\s*").findAll(answerFor(question)).forEach { event(it.value) }
        event("[DONE]")
    }
})
