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
/** The chats (answer ids) the app asked to stop (POST /chat/stop): their streams end at the next chunk. */
val stoppedChats: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()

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
        for (part in Regex("\\S+\\s*").findAll(answerFor(question))) { if ("$answerId" in stoppedChats) return@use; event(part.value) }
        event("[DONE]")
    }
})

/**
 * The welcome card's three loads (GET /medseekcn/index/guess, /welcome, /doc), computed from the signed-in user's chats
 * (ShellRoutes.chatsOf): the guesses are follow-ups on the latest questions ("?tag=tcm" asks them in the TCM mode), the
 * welcome counts the chats, the recommended doc is the page of the latest question.
 */
val homeRoutes: StandInServer.(StandInServer.Received) -> JsonElement? = { r ->
    fun questions(token: String) = ShellRoutes.chatsOf(this, token).mapNotNull { it["lastContent"]?.jsonPrimitive?.contentOrNull }.reversed()
    when {
        r.method == "GET" && r.path == "/medseekcn/index/guess" -> withUser(r.headers) { token ->
            val mode = if (r.query("tag") == "tcm") "In TCM terms, " else ""
            JsonArray(questions(token).take(3).map { JsonPrimitive("${mode}what else should I know about: $it") })
        }
        r.method == "POST" && r.path == "/chat/stop" -> {
            stoppedChats += Json.parseToJsonElement(r.body).jsonObject["chatId"]!!.jsonPrimitive.content
            envelope("0", "", JsonNull)
        }
        r.method == "GET" && r.path == "/medseekcn/index/welcome" -> withUser(r.headers) { token ->
            buildJsonObject { put("msg", "Welcome back: ${questions(token).size} chats so far."); put("url", JsonNull) }
        }
        r.method == "GET" && r.path == "/medseekcn/index/doc" -> withUser(r.headers) { token ->
            val latest = questions(token).firstOrNull() ?: return@withUser JsonNull
            buildJsonObject { put("docId", latest.hashCode() and 0xffff); put("title", latest); put("link", "https://h5.example/doc?q=${latest.hashCode() and 0xffff}") }
        }
        else -> null
    }
}
