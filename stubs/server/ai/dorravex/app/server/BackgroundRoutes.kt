// The stand-in server's endpoints for the background services, computed from the request and the state
// kept here: analytics events (log.example, Aliyun SLS web-tracking style GET), app notices and the DeepResearch
// unread count (per signed-in user), ad click-backs (adtapi.example) and push device registrations.
package ai.dorravex.app.server

import kotlinx.serialization.json.*
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object BackgroundState {
    /** Each analytics event as its decoded query parameters. */
    val events = CopyOnWriteArrayList<Map<String, String>>()
    /** The notices each user (access token) has, as the app reads them; the same for every user when keyed "*". */
    val notices = ConcurrentHashMap<String, List<JsonObject>>()
    /** DeepResearch results each user has not read yet. */
    val unreadDeepDocs = ConcurrentHashMap<String, Int>()
    /** Click-back events by oaid md5, with their event types in the order they came; one of each counts. */
    val clickBacks = ConcurrentHashMap<String, MutableList<Int>>()
    /** Registered push devices by reg_id. */
    val devices = ConcurrentHashMap<String, JsonObject>()

    fun clear() { events.clear(); notices.clear(); unreadDeepDocs.clear(); clickBacks.clear(); devices.clear() }
}

val backgroundRoutes: StandInServer.(StandInServer.Received) -> JsonElement? = { r ->
    val s = BackgroundState
    when {
        r.host == "log.example" && r.path == "/logstores/events/track" -> {
            s.events += r.query.split('&').filter { it.contains('=') }.associate {
                URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
            }
            envelope("0", "")
        }
        r.path == "/medseekcn/app/notice" -> withUser(r.headers) { user ->
            JsonArray(s.notices[user] ?: s.notices["*"] ?: emptyList())
        }
        r.path == "/medseekcn/chat/deepDocs/redDot" -> withUser(r.headers) { user ->
            JsonPrimitive(s.unreadDeepDocs[user] ?: s.unreadDeepDocs["*"] ?: 0)
        }
        r.path == "/appcn/xhs/clickBack" && r.method == "PUT" -> {
            val body = Json.parseToJsonElement(r.body).jsonObject
            val oaid = body["oaid"]!!.jsonPrimitive.content
            val type = body["eventType"]!!.jsonPrimitive.int
            val sent = s.clickBacks.getOrPut(oaid) { CopyOnWriteArrayList() }
            if (type in sent) envelope("ADT-400", "event $type already reported for this device")
            else { sent += type; envelope("0", "") }
        }
        r.path == "/api/public/v1/devices/register" && r.method == "POST" -> {
            val body = Json.parseToJsonElement(r.body).jsonObject
            val regId = body["reg_id"]?.jsonPrimitive?.contentOrNull
            if (regId.isNullOrBlank()) envelope("PUSH-400", "reg_id is required")
            else { s.devices[regId] = body; envelope("0", "") }
        }
        else -> null
    }
}
