// Stand-in for the attachment upload: GET https://api.example/medseekcn/oss/token gives a signed-in user an upload
// token in the shape of OssTokenResponse, bare (no envelope), as HomeViewModel.fetchOssToken decodes it (anyone else
// gets the envelope's sign-in error). It is an Aliyun OSS PostObject token (V4 signature fields): its policy (base64
// JSON: expiry in one hour, the user's key prefix `dir`, at most 30 MB) signed with HMAC-SHA256 under the stand-in's
// own key; host is the stand-in bucket https://dorravex-upload.oss.example. A multipart POST there (the form the app
// builds: success_action_status, policy, x-oss-signature, x-oss-signature-version, x-oss-credential, x-oss-date, key,
// x-oss-security-token, then file) is checked against that signature and policy, as OSS does (403 / 400 otherwise),
// and kept in memory under its key; the answer is an empty 200, or 204 without success_action_status.
package ai.dorravex.app.server

import com.sun.net.httpserver.HttpExchange
import kotlinx.serialization.json.*
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

const val OSS_HOST = "dorravex-upload.oss.example"

/** The objects uploaded to the stand-in bucket: key -> file content. */
val ossObjects = ConcurrentHashMap<String, String>()

private fun ossSign(policy: String): String = Mac.getInstance("HmacSHA256").run {
    init(SecretKeySpec("stand-in bucket key".toByteArray(), "HmacSHA256"))
    doFinal(policy.toByteArray()).joinToString("") { "%02x".format(it) }
}

val attachmentRoutes: StandInServer.(StandInServer.Received) -> JsonElement? = { r ->
    when (r.path) {
        "/medseekcn/oss/token" -> withUser(r.headers) { access ->
            val now = Instant.now()
            val date = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneOffset.UTC).format(now)
            val dir = "reports/" + sha256(access).take(12)
            val policy = Base64.getEncoder().encodeToString(buildJsonObject {
                put("expiration", now.plusSeconds(3600).toString())
                putJsonArray("conditions") {
                    addJsonArray { add("starts-with"); add("\$key"); add(dir) }
                    addJsonArray { add("content-length-range"); add(1); add(30 * 1024 * 1024) }
                }
            }.toString().toByteArray())
            buildJsonObject {
                put("signature", ossSign(policy)); put("security_token", "sts-" + sha256(access + date).take(24))
                put("host", "https://$OSS_HOST"); put("x_oss_credential", "STS.standin/${date.take(8)}/cn-hangzhou/oss/aliyun_v4_request")
                put("dir", dir); put("version", "OSS4-HMAC-SHA256"); put("x_oss_date", date); put("policy", policy)
            }
        }.let { reply -> if (reply["code"]?.jsonPrimitive?.content == "0") reply["data"] else reply }
        else -> null
    }
}

/** The bucket's form upload (PostObject); writes its own answer. */
fun ossUpload(ex: HttpExchange, r: StandInServer.Received) {
    val boundary = r.headers["content-type"]?.substringAfter("boundary=", "").orEmpty()
    val fields = HashMap<String, String>()
    if (boundary.isNotEmpty()) for (part in r.body.split("--$boundary").drop(1).dropLast(1)) {
        val head = part.substringBefore("\r\n\r\n")
        val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: continue
        fields[name] = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
    }
    val policy = fields["policy"]
    val conditions = policy?.let { runCatching { Json.parseToJsonElement(String(Base64.getDecoder().decode(it))).jsonObject }.getOrNull() }
        ?.get("conditions")?.jsonArray?.map { c -> c.jsonArray.map { it.jsonPrimitive.content } }.orEmpty()
    val key = fields["key"].orEmpty()
    val file = fields["file"]
    val status = when {
        r.method != "POST" || policy == null || fields["x-oss-signature"] != ossSign(policy) -> 403
        file == null || conditions.any { it[0] == "starts-with" && !key.startsWith(it[2]) } -> 400
        conditions.any { it[0] == "content-length-range" && file.toByteArray().size !in it[1].toInt()..it[2].toInt() } -> 400
        else -> { ossObjects[key] = file; if (fields["success_action_status"] == "200") 200 else 204 }
    }
    ex.sendResponseHeaders(status, -1)
    ex.close()
}
