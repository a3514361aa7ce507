// Stand-in for the answer actions and references: like POST /chat/like {chatId}, feedback POST
// /chat/feedback {chatId, feedBack, otherContent, assistantId}, share code GET .../chat/shareCode?chatId= (one code per
// signed-in user and chat), the medicine-guide detail POST /app/chat/medDetail {docId}, translate POST /lite/translate
// {title, snippets}, the reference config GET https://json.config.example/prd/reference_config (a bare
// ReferenceConfig file, as the app decodes it: the types of the config the app ships, src/main/assets) and an answer's
// knowledge search GET https://refs.example/ms-o/{gptChatId}/{itemId}/knowledgeSearch.json (a bare list: for each word
// of the answer's question that names a type of that config, one reference of that type, cited as the answer's
// [citation:1]). Answers are computed from the request and the state kept here.
package ai.dorravex.app.server

import kotlinx.serialization.json.*

class AnswerState {
    val likes = mutableListOf<Int>()
    val feedback = mutableListOf<JsonObject>()
    val shareCodes = mutableMapOf<String, String>()
    /** The config the server hands out; its version is what the app compares with its cache. */
    var referenceConfigVersion = 1
    val referenceTypes = shippedTypes.keys.toMutableList()
}

/** The reference types of the config the app ships, by name, as the server hands them out. */
private val shippedTypes: Map<String, JsonObject> by lazy {
    Json.parseToJsonElement(java.io.File("src/main/assets/dorravex_reference_config.json").readText())
        .jsonObject["types"]!!.jsonArray.associate { it.jsonObject.str("type")!! to it.jsonObject }
}

/** The references the knowledge search finds for [answer]: one per word of its question that names a config type. */
private fun StandInServer.knowledgeSearch(answer: StandInAnswer) = buildJsonArray {
    val words = answer.question.split(Regex("\\s+")).map { it.lowercase() }.toSet()
    answers.referenceTypes.filter { it.lowercase() in words }.forEach { type ->
        val web = shippedTypes[type]?.str("openMode") == "web"
        addJsonObject {
            put("index", 1); put("type", type); put("docId", "$type-${answer.answerId}")
            put("title", "$type on ${answer.question}"); put("dataSourceName", "Stand-in library"); put("year", "2024")
            put("snippet", "What the $type says about ${answer.question}.")
            put("link", if (web) "https://web.example/search?q=${answer.answerId}" else "https://med.example/$type/${answer.answerId}")
        }
    }
}

private val states = java.util.WeakHashMap<StandInServer, AnswerState>()
val StandInServer.answers: AnswerState get() = synchronized(states) { states.getOrPut(this) { AnswerState() } }

private fun StandInServer.Received.json() = Json.parseToJsonElement(body).jsonObject
private fun JsonObject.str(k: String) = this[k]?.jsonPrimitive?.contentOrNull

val answerRoutes: StandInServer.(StandInServer.Received) -> JsonElement? = { r ->
    when {
        r.path == "/chat/like" -> withUser(r.headers) {
            answers.likes += r.json()["chatId"]!!.jsonPrimitive.int; JsonPrimitive(answers.likes.size)
        }
        r.path == "/chat/feedback" -> withUser(r.headers) { answers.feedback += r.json(); JsonNull }
        r.path.endsWith("/chat/shareCode") -> withUser(r.headers) { user ->
            val chatId = r.query("chatId") ?: return@withUser JsonNull
            JsonPrimitive(answers.shareCodes.getOrPut(chatId) { sha256("$user/$chatId").take(12) })
        }
        r.path == "/app/chat/medDetail" -> r.json().str("docId").let { id ->
            if (id.isNullOrEmpty()) envelope("400", "docId missing")
            else envelope("0", "", buildJsonObject {
                put("dataType", if (id.startsWith("html-")) "html" else "markdown")
                put("link", "https://med.example/guide/$id"); put("content", "# Guide $id\n\nDosage and usage of $id.")
            })
        }
        r.path == "/lite/translate" -> r.json().let { req ->
            envelope("0", "", buildJsonObject {
                put("titleCn", "译：" + req.str("title").orEmpty())
                putJsonArray("snippetsCn") { req["snippets"]?.jsonArray?.forEach { add("译：" + it.jsonPrimitive.content) } }
            })
        }
        r.path == "/prd/reference_config" -> buildJsonObject {
            put("version", answers.referenceConfigVersion)
            putJsonArray("types") { answers.referenceTypes.forEach { t -> add(shippedTypes[t] ?: buildJsonObject { put("type", t) }) } }
        }
        r.path.endsWith("/knowledgeSearch.json") -> Regex("/ms-(o|tcm)/gpt-(\\d+)/[^/]*/knowledgeSearch.json").matchEntire(r.path)
            ?.let { homeAnswers[it.groupValues[2].toInt()] }?.let { knowledgeSearch(it) }
        else -> null
    }
}
