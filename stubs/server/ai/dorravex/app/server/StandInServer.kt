// Stand-in for the app's servers (the https://*.example hosts, which can't be had): one small HTTP server on this
// machine (the JDK's com.sun.net.httpserver). It keeps its state in memory and computes every answer from the request
// and what it holds, in the app's envelope {code, msg, data}. start() sets the setting dorravex.server to its address,
// and MyApplication's HTTP client then sends every *.example request here (original host in X-Original-Host).
// Served so far: /auth/token (sign-in: a registered email needs its password, a phone its SMS code (LoginRoutes.kt),
// any other email is signed in as by a plain stand-in; grantType refresh_token renews tokens),
// GET /medseekcn/auth/aiCaseToken and POST /medseekcn/chat/logIn. A POST or PUT whose wToken is not the
// SHA-256 of its body, like the TigerTally stand-in makes, is refused.
package ai.dorravex.app.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.*
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class StandInServer private constructor(private val http: HttpServer) : AutoCloseable {
    class Received(val method: String, val host: String, val path: String, val headers: Map<String, String>, val body: String,
                   val query: String = "") {
        fun query(name: String) = query.split('&').firstOrNull { it.startsWith("$name=") }?.substringAfter('=')
    }

    val received = CopyOnWriteArrayList<Received>()
    /** What the app sent, less the background services' own traffic (analytics events, notice polling). */
    val sent get() = received.filter { it.host != "log.example" && it.path != "/medseekcn/app/notice" && it.path != "/medseekcn/chat/deepDocs/redDot" }
    private val expired = ConcurrentHashMap.newKeySet<String>()
    private val accessOfRefresh = ConcurrentHashMap<String, String>()   // refresh token -> its access token
    val appLogins = CopyOnWriteArrayList<String>()

    fun expire(accessToken: String) { expired += accessToken }
    fun revoke(refreshToken: String) { accessOfRefresh.remove(refreshToken) }
    fun accessTokenOf(refreshToken: String) = accessOfRefresh[refreshToken]

    private fun handle(ex: HttpExchange) {
        val body = ex.requestBody.readBytes().decodeToString()
        val h = ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
        val r = Received(ex.requestMethod, h["x-original-host"] ?: h["host"].orEmpty(), ex.requestURI.path, h, body, ex.requestURI.rawQuery.orEmpty())
        received += r
        if (r.host == OSS_HOST) { ossUpload(ex, r); return }   // the upload bucket (AttachmentRoutes.kt), not behind the WAF
        homeStreams[r.path]?.takeIf { h["wtoken"] == sha256(body) }?.let { it(this, ex, body); return }   // HomeRoutes.kt
        if (r.path.startsWith("/mdsse/chat/reconnect/") && h["wtoken"] == sha256(body) && reconnect(ex, r.path)) return
        val reply = try { when {
            r.method in setOf("POST", "PUT") && h["wtoken"] != sha256(body) -> envelope("WAF-SIGN-400", "bad wToken")
            r.path.endsWith("/auth/token") -> token(Json.parseToJsonElement(body).jsonObject)
            r.path == "/medseekcn/auth/aiCaseToken" -> withUser(h) { JsonPrimitive("case-" + sha256(it).take(16)) }
            r.path == "/medseekcn/chat/logIn" -> {
                appLogins += Json.parseToJsonElement(body).jsonObject["appId"]!!.jsonPrimitive.content
                envelope("0", "", JsonNull)
            }
            else -> routes.firstNotNullOfOrNull { it(this, r) }
        } } catch (e: Exception) { envelope("500", e.toString()) }
        val bytes = (reply ?: envelope("404", "no such endpoint: ${r.path}")).toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(if (reply == null) 404 else 200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    fun token(req: JsonObject): JsonObject {
        val grant = req["grantType"]?.jsonPrimitive?.content
        signInRefused(req)?.let { return it }   // LoginRoutes: a registered user's password, a phone's SMS code
        val old = req["refreshToken"]?.jsonPrimitive?.contentOrNull
        if (grant == "refresh_token" && (old == null || accessOfRefresh.remove(old) == null))
            return envelope("AUTH-LOGIN-100007", "unknown refresh token")
        val access = UUID.randomUUID().toString()
        val refresh = UUID.randomUUID().toString()
        accessOfRefresh[refresh] = access
        return envelope("0", "", buildJsonObject {
            put("accessToken", access); put("expiresIn", 7200); put("refreshToken", refresh); put("tokenType", "Bearer")
        })
    }

    fun withUser(h: Map<String, String>, data: (String) -> JsonElement): JsonObject {
        val access = h["authorization"]?.substringAfter(' ')
        return when {
            access in expired -> envelope("AUTH-LOGIN-100006", "access token expired")
            access == null || access !in accessOfRefresh.values -> envelope("AUTH-LOGIN-100001", "not signed in")
            else -> envelope("0", "", data(access))
        }
    }

    fun envelope(code: String, msg: String, data: JsonElement = JsonNull) =
        buildJsonObject { put("code", code); put("msg", msg); put("data", data) }

    fun sha256(s: String) =
        MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    /** The signed-in user's id: one number for each session, as every user-info endpoint answers it. */
    fun userIdOf(access: String) = (access.hashCode() and 0x7fffffff) % 1_000_000

    override fun close() { System.clearProperty("dorravex.server"); http.stop(0) }

    companion object {
        /** Each area's endpoints (files beside this one): a route answers a request it serves, else null. */
        val routes = mutableListOf<StandInServer.(Received) -> JsonElement?>(shellRoutes, homeRoutes, answerRoutes, tabsRoutes, attachmentRoutes, startupRoutes, wechatRoutes, loginRoutes, settingsRoutes, backgroundRoutes, patientRoutes)

        fun start(): StandInServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            val server = StandInServer(http)
            http.createContext("/") { server.handle(it) }
            // A thread per exchange: an answer streams while the app sends its other requests (stop, status, ...).
            http.executor = java.util.concurrent.Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
            http.start()
            System.setProperty("dorravex.server", "http://127.0.0.1:${http.address.port}")
            return server
        }
    }
}
