// Stand-in endpoints of the start: the show/hide switches (GET json.example/prd/DorraVexAppShowHide, a bare config file), the
// splash ad (GET json.example/prd/splash-ad) and the forced-update config (GET json.config-host.example/prd/app-force-update).
// Each answers from what the server holds for it (StartupRoutes.of(server)), which a test sets; nothing held: no ad,
// no minimum version, every switch as the server leaves it.
package ai.dorravex.app.server

import kotlinx.serialization.json.*
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

object StartupRoutes {
    class State {
        /** Show/hide switches by name (inviteCode, certPage, taskCenter); a switch not held is left out. */
        val switches = ConcurrentHashMap<String, Boolean>()
        /** The splash ad: enabled between [adStart] and [adEnd] (ms), [adTimes] a day, showing [adImage], linking [adLink]. */
        @Volatile var adImage: String? = null
        @Volatile var adLink = ""
        @Volatile var adStart = 0L
        @Volatile var adEnd = 0L
        @Volatile var adTimes = 0
        /** The oldest version still served, and where the new one is. */
        @Volatile var minVersion: String? = null
        @Volatile var downloadUrl = ""
        val texts = ConcurrentHashMap<String, Pair<String, String>>()   // locale (zh_CN, en_US) -> title, content
    }

    private val states = Collections.synchronizedMap(WeakHashMap<StandInServer, State>())
    fun of(server: StandInServer): State = states.getOrPut(server) { State() }
}

val startupRoutes: StandInServer.(StandInServer.Received) -> JsonElement? = { r ->
    val s = StartupRoutes.of(this)
    when {
        r.method != "GET" -> null
        r.host == "json.example" && r.path == "/prd/DorraVexAppShowHide" ->
            JsonObject(s.switches.mapValues { JsonPrimitive(it.value) })
        r.host == "json.example" && r.path == "/prd/splash-ad" -> envelope("0", "", buildJsonObject {
            val image = s.adImage
            put("enable", image != null && s.adTimes > 0)
            put("android", true)
            put("startTime", s.adStart); put("endTime", s.adEnd); put("times", s.adTimes)
            put("imageUrl", image.orEmpty()); put("linkUrl", s.adLink)
        })
        r.host == "json.config-host.example" && r.path == "/prd/app-force-update" -> envelope("0", "", buildJsonObject {
            putJsonObject("android") {
                s.minVersion?.let { put("min_version", it) }
                put("force_update", s.minVersion != null && s.downloadUrl.isNotEmpty())
                put("download_url", s.downloadUrl)
                putJsonObject("display_text") {
                    s.texts.forEach { (locale, t) -> putJsonObject(locale) { put("title", t.first); put("content", t.second) } }
                }
            }
        })
        else -> null
    }
}
