// Stand-in endpoints of the main shell's drawer: the chat history list (POST /app/chat/history, paged,
// newest first), deleting a chat from it (DELETE /app/chat/list/{chatListId}), one chat's messages (POST /cn/chat/get
// {timeWindow, size}: the chat whose msgTimestamp is that window, its question and the answer the stand-in stream gives
// it (answerFor), newest first) and the user info (GET /app/user/info; certStatus 1 unless a test set another).
// The history is each signed-in user's chats held in memory (ShellRoutes.chatsOf); the chat itself adds to it.
package ai.dorravex.app.server

import kotlinx.serialization.json.*
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

object ShellRoutes {
    private val chats = Collections.synchronizedMap(WeakHashMap<StandInServer, MutableMap<String, MutableList<JsonObject>>>())

    /** The chats of the user signed in with [accessToken], newest last, as the chat adds them. */
    fun chatsOf(server: StandInServer, accessToken: String): MutableList<JsonObject> =
        chats.getOrPut(server) { Collections.synchronizedMap(mutableMapOf()) }.getOrPut(accessToken) { CopyOnWriteArrayList() }

    private val certStatuses = Collections.synchronizedMap(WeakHashMap<StandInServer, MutableMap<String, Int>>())

    /** The identity check's status of the user signed in with [accessToken] (0: not yet certified), as the server holds it. */
    fun setCertStatus(server: StandInServer, accessToken: String, status: Int) {
        certStatuses.getOrPut(server) { Collections.synchronizedMap(mutableMapOf()) }[accessToken] = status
    }

    fun certStatusOf(server: StandInServer, accessToken: String) = certStatuses[server]?.get(accessToken) ?: 1

    /** Adds a chat for [accessToken] as the chat's first question does: one history record. */
    fun addChat(server: StandInServer, accessToken: String, chatId: Long, question: String, sendTime: Long, patientName: String? = null) {
        chatsOf(server, accessToken) += buildJsonObject {
            put("chatId", chatId); put("chatListId", chatId + 1000); put("lastContent", question)
            put("msgTimestamp", sendTime); put("sendTime", sendTime)
            put("patientId", patientName?.let { (chatId + 2000).toString() }); put("patientName", patientName); put("agent", 0)
        }
    }
}

val shellRoutes: StandInServer.(StandInServer.Received) -> JsonElement? = { r ->
    when {
        r.method == "POST" && r.path == "/app/chat/history" -> withUser(r.headers) { token ->
            val req = Json.parseToJsonElement(r.body).jsonObject
            val pageNum = req["pageNum"]!!.jsonPrimitive.int
            val size = req["size"]!!.jsonPrimitive.int
            val all = ShellRoutes.chatsOf(this, token).sortedByDescending { it["sendTime"]!!.jsonPrimitive.long.let { t -> if (t < 1_000_000_000_000L) t * 1000 else t } }
            buildJsonObject {
                put("current", pageNum); put("size", size); put("total", all.size)
                put("pages", (all.size + size - 1) / size)
                put("records", JsonArray(all.drop((pageNum - 1) * size).take(size)))
            }
        }
        r.method == "DELETE" && r.path.startsWith("/app/chat/list/") -> withUser(r.headers) { token ->
            val id = r.path.removePrefix("/app/chat/list/")
            JsonPrimitive(ShellRoutes.chatsOf(this, token).removeIf { it["chatListId"]!!.jsonPrimitive.content == id })
        }
        r.method == "POST" && r.path == "/cn/chat/get" -> withUser(r.headers) { token ->
            val req = Json.parseToJsonElement(r.body).jsonObject
            val window = req["timeWindow"]?.jsonPrimitive?.longOrNull
            val chat = ShellRoutes.chatsOf(this, token).firstOrNull { it["msgTimestamp"]!!.jsonPrimitive.long == window }
                ?: return@withUser JsonArray(emptyList())
            val id = chat["chatId"]!!.jsonPrimitive.long
            val question = chat["lastContent"]!!.jsonPrimitive.content
            fun record(chatId: Long, sendTp: Int, content: String) = buildJsonObject {
                put("chatId", chatId.toString()); put("thinking", JsonNull); put("content", content); put("reference", JsonNull)
                put("sendTime", chat["sendTime"]!!); put("sendTp", sendTp); put("answerStatus", 2); put("timeWindow", window)
            }
            JsonArray(listOf(record(id + 3000, 2, answerFor(question)), record(id, 1, question)).take(req["size"]!!.jsonPrimitive.int))
        }
        r.method == "GET" && r.path == "/app/user/info" -> withUser(r.headers) { token ->
            val certStatus = ShellRoutes.certStatusOf(this, token)
            // The user's id is "id", a number on the wire, as the app reads it (settings.UserInfoSerializer).
            buildJsonObject { put("id", userIdOf(token)); put("certStatus", certStatus); put("email", "a@b.example") }
        }
        else -> null
    }
}
