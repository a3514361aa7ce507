// Stand-in endpoints of the web tabs and the dashboard: the tools/case tabs' user info (GET /api/user/info,
// /caseappcn/user/info) and the tools page's doctor-auth token (GET /api/auth/doctorAuth), both for the signed-in user;
// the dashboard's banners (GET /prd/app-banner-list), its lite-read list (PUT /app/lite/list, paged by the idMaps the
// previous page returned) and the signed-in user's patient count (GET /app/chat/patient/count).
package ai.dorravex.app.server

import kotlinx.serialization.json.*
import java.util.Collections
import java.util.WeakHashMap

object TabsRoutes {
    const val PAGE = 20
    private val state = Collections.synchronizedMap(WeakHashMap<StandInServer, Dash>())

    /** The dashboard's content held by [server]: banners, articles and each user's patients (by access token). */
    class Dash {
        val banners = mutableListOf<JsonObject>()
        val articles = mutableListOf<JsonObject>()
        val patients = mutableMapOf<String, Int>()
    }

    fun of(server: StandInServer): Dash = state.getOrPut(server) { Dash() }

    fun addBanner(server: StandInServer, img: String, link: String, fullScreen: Boolean = false) {
        of(server).banners += buildJsonObject { put("img", img); put("link", link); put("fullScreen", fullScreen) }
    }

    fun addArticle(server: StandInServer, title: String) {
        of(server).articles += buildJsonObject {
            put("title", title); put("abstractFull", "About $title"); put("date", "2025-01-01"); put("firstLabel", "Review")
            put("originUrl", "https://pubmed.example/" + title.hashCode()); put("journalName", "Stand-in Journal")
        }
    }
}

val tabsRoutes: StandInServer.(StandInServer.Received) -> JsonElement? = { r ->
    val dash = TabsRoutes.of(this)
    when {
        r.method == "GET" && (r.path == "/api/user/info" || r.path == "/caseappcn/user/info") -> withUser(r.headers) { token ->
            // The user's id is a number on the wire (the app reads it as an Int into a String).
            buildJsonObject { put("id", userIdOf(token)); put("email", "a@b.example") }
        }
        r.method == "GET" && r.path == "/api/auth/doctorAuth" -> withUser(r.headers) { token -> JsonPrimitive("doc " + sha256(token).take(12)) }
        r.method == "GET" && r.path == "/prd/app-banner-list" -> envelope("0", "", buildJsonObject { put("list", JsonArray(dash.banners.toList())) })
        r.method == "PUT" && r.path == "/app/lite/list" -> {
            // The page starts where the previous one ended: the offset the server put in idMaps.
            val from = Json.parseToJsonElement(r.body).jsonObject["idMaps"]?.jsonObject?.get("offset")?.jsonPrimitive?.int ?: 0
            val page = dash.articles.drop(from).take(TabsRoutes.PAGE)
            envelope("0", "", buildJsonObject {
                put("idMaps", buildJsonObject { put("offset", (from + page.size).toString()) }); put("list", JsonArray(page))
            })
        }
        r.method == "GET" && r.path == "/app/chat/patient/count" -> withUser(r.headers) { token -> JsonPrimitive(dash.patients[token] ?: 0) }
        else -> null
    }
}
