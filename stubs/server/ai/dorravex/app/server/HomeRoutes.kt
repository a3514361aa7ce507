// Stand-in for the home chat's answer stream, POST https://chat-stream.example/mdsse/chat/send: server-sent events in
// the shape ChatStream's StartListener decodes (AiAnswerData: answerId, content, gptChatId, plusContent, plusThinking,
// questionId, thinking), one per chunk of the answer, then a last one whose plusContent is "[DONE]". The answer is a
// plain stand-in computed from the question (ChatRequest.content): it repeats it in Markdown with a table of its words,
// a citation mark, a line of HTML with an inline formula and an image. As a real server does, it writes the answer whether or not the
// app still reads it (one part every 20 ms): the answer's status (PUT /app/chat/get, HistoryRecord.answerStatus: 1
// answering, 2 done, 3 stopped) and PUT /mdsse/chat/reconnect/{chatId}/{gptChatId} (the whole answer again, from its
// start, then the rest as it comes) let the app resume it. The first question of a chat (its chatWindow) adds the chat
// to the signed-in user's history (ShellRoutes.addChat). After an answer: its follow-up questions (POST /app/chat/guess
// {lastChatQuestionId, lastChatAnswerId}) and its recommended reading (GET /app/chat/getContentById?chatId=).
package ai.dorravex.app.server

import com.sun.net.httpserver.HttpExchange
import kotlinx.serialization.json.*
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread

private val answerIds = AtomicInteger(1000)
/** The chats (answer ids) the app asked to stop (POST /chat/stop): their streams end at the next chunk. */
val stoppedChats: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()

fun answerFor(question: String): String {
    val words = question.split(Regex("\\s+")).filter { it.isNotEmpty() }
    return "You asked: **$question**\n\n| word | letters |\n|---|---|\n" +
        words.joinToString("") { "| $it | ${it.length} |\n" } + "\nThat is ${words.size} words.[citation:1]\n\n" +
        "<u>Longest</u>: ${words.maxOfOrNull { it.length } ?: 0} letters, \$n = ${words.size}\$ <img src=\"$DOT\">"
}

/** The answer's figure, inline (a 1x1 PNG), so that no other host is asked for it. */
const val DOT = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="

/** One answer as the stand-in writes it: its parts come one by one, [produced] so far. */
class StandInAnswer(val answerId: Int, val window: Long, val question: String) {
    val parts = Regex("\\S+\\s*").findAll(answerFor(question)).map { it.value }.toList()
    @Volatile var produced = 0
    @Volatile var status = 1
    fun text(n: Int = produced) = parts.take(n).joinToString("")

    /** Writes the answer on [ex] from its start as it comes, then "[DONE]" once it is whole; a gone reader ends it. */
    fun follow(ex: HttpExchange) {
        ex.responseHeaders.add("Content-Type", "text/event-stream")
        ex.sendResponseHeaders(200, 0)
        try { ex.responseBody.use { out ->
            fun event(part: String, n: Int) {
                val data = buildJsonObject {
                    put("answerId", answerId); put("content", text(n)); put("gptChatId", "gpt-$answerId")
                    put("plusContent", part); put("plusThinking", JsonNull); put("questionId", answerId - 1)
                    put("thinking", JsonNull)
                }
                out.write("data: $data\n\n".toByteArray()); out.flush()
            }
            var sent = 0
            while (sent < parts.size && (status == 1 || sent < produced)) {
                if (sent < produced) { sent++; event(parts[sent - 1], sent) } else Thread.sleep(5)
            }
            if (sent == parts.size) event("[DONE]", sent)
        } } catch (_: IOException) { }   // the app went away; the answer goes on without it
    }
}

/** The answers written so far, by answer id. */
val homeAnswers = ConcurrentHashMap<Int, StandInAnswer>()

/** The streamed endpoints: path -> handler that writes the whole response itself. */
val homeStreams: Map<String, StandInServer.(HttpExchange, String) -> Unit> = mapOf("/mdsse/chat/send" to { ex, body ->
    val req = Json.parseToJsonElement(body).jsonObject
    val question = req["content"]?.jsonPrimitive?.contentOrNull.orEmpty()
    val window = req["chatWindow"]?.jsonPrimitive?.longOrNull ?: 0L
    val headers = ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
    if (headers["authorization"] != null && homeAnswers.values.none { it.window == window })
        withUser(headers) { token -> ShellRoutes.addChat(this, token, window, question, System.currentTimeMillis()); JsonNull }
    val answer = StandInAnswer(answerIds.incrementAndGet(), window, question)
    homeAnswers[answer.answerId] = answer
    thread(isDaemon = true) {
        for (i in answer.parts.indices) {
            if ("${answer.answerId}" in stoppedChats) { answer.status = 3; return@thread }
            Thread.sleep(20); answer.produced = i + 1
        }
        answer.status = 2
    }
    answer.follow(ex)
})

/** PUT /mdsse/chat/reconnect/{chatId}/{gptChatId}: the answer's stream again; null when no such answer is written. */
fun StandInServer.reconnect(ex: HttpExchange, path: String): Boolean {
    val id = Regex("/mdsse/chat/reconnect/(\\d+)/gpt-\\1").matchEntire(path)?.groupValues?.get(1) ?: return false
    val answer = homeAnswers[id.toInt()] ?: return false
    answer.follow(ex)
    return true
}

/**
 * The welcome card's three loads (GET /medseekcn/index/guess, /welcome, /doc), computed from the user's chats
 * (ShellRoutes.chatsOf; a signed-out user, asking with no session, has none): the guesses are follow-ups on the latest
 * questions ("?tag=tcm" asks them in the TCM mode), the welcome counts the chats, the recommended doc is the page of the
 * latest question.
 */
val homeRoutes: StandInServer.(StandInServer.Received) -> JsonElement? = { r ->
    fun questions(token: String) = ShellRoutes.chatsOf(this, token).mapNotNull { it["lastContent"]?.jsonPrimitive?.contentOrNull }.reversed()
    fun welcome(data: (List<String>) -> JsonElement) =
        if (r.headers["authorization"] == null) envelope("0", "", data(emptyList())) else withUser(r.headers) { data(questions(it)) }
    when {
        r.method == "GET" && r.path == "/medseekcn/index/guess" -> welcome { questions ->
            val mode = if (r.query("tag") == "tcm") "In TCM terms, " else ""
            JsonArray(questions.take(3).map { JsonPrimitive("${mode}what else should I know about: $it") })
        }
        r.method == "PUT" && r.path == "/app/chat/get" && Json.parseToJsonElement(r.body).jsonObject["timeWindow"] is JsonPrimitive -> {
            val req = Json.parseToJsonElement(r.body).jsonObject
            val window = req["timeWindow"]!!.jsonPrimitive.long
            val size = req["size"]?.jsonPrimitive?.int ?: 50
            envelope("0", "", JsonArray(homeAnswers.values.filter { it.window == window }.sortedByDescending { it.answerId }.take(size).map { a ->
                buildJsonObject {
                    put("chatId", a.answerId); put("fastGptChatId", "gpt-${a.answerId}"); put("thinking", JsonNull)
                    put("content", a.text()); put("reference", JsonNull); put("sendTime", System.currentTimeMillis())
                    put("sendTp", 2); put("answerStatus", a.status); put("timeWindow", a.window)
                }
            }))
        }
        r.method == "POST" && r.path == "/app/chat/guess" -> {
            val id = Json.parseToJsonElement(r.body).jsonObject["lastChatAnswerId"]!!.jsonPrimitive.int
            homeAnswers[id]?.question?.let { q -> JsonArray(listOf("How is it treated: $q", "When to see a doctor: $q").map(::JsonPrimitive)) }
                ?: envelope("404", "no such answer")
        }
        r.method == "GET" && r.path == "/app/chat/getContentById" -> withUser(r.headers) {
            val a = homeAnswers[r.query("chatId")!!.toInt()] ?: return@withUser JsonNull
            buildJsonObject {
                put("content", a.text())
                put("recommendDetails", buildJsonArray { add(buildJsonObject {
                    put("id", a.answerId); put("title", "Reading on: ${a.question}")
                    put("link", "https://h5.example/article?id=${a.answerId}")
                }) })
            }
        }
        r.method == "POST" && r.path == "/chat/stop" -> {
            stoppedChats += Json.parseToJsonElement(r.body).jsonObject["chatId"]!!.jsonPrimitive.content
            envelope("0", "", JsonNull)
        }
        r.method == "GET" && r.path == "/medseekcn/index/welcome" -> welcome { questions ->
            buildJsonObject { put("msg", "Welcome back: ${questions.size} chats so far."); put("url", JsonNull) }
        }
        r.method == "GET" && r.path == "/medseekcn/index/doc" -> welcome { questions ->
            val latest = questions.firstOrNull() ?: return@welcome JsonNull
            buildJsonObject { put("docId", latest.hashCode() and 0xffff); put("title", latest); put("link", "https://h5.example/doc?q=${latest.hashCode() and 0xffff}") }
        }
        else -> null
    }
}
