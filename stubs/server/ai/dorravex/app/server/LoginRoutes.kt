// The login area's endpoints on the stand-in server (api.service.example/app/...): the email check, the email and SMS
// codes it "sends" (printed in its log, where a person or a test reads them), sign-up, password reset and invite codes.
// Users, codes and their send times are kept per server in memory; every answer is computed from them and the request.
package ai.dorravex.app.server

import kotlinx.serialization.json.*
import java.net.URLDecoder
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

class LoginState {
    val users = ConcurrentHashMap<String, String>()          // email -> password
    val codes = ConcurrentHashMap<String, String>()          // email or phone -> the last code sent
    val sentAt = ConcurrentHashMap<String, Long>()           // email or phone -> when the code was sent
    val inviteCodes: MutableSet<String> = ConcurrentHashMap.newKeySet()
}

private val states = WeakHashMap<StandInServer, LoginState>()
val StandInServer.login: LoginState get() = synchronized(states) { states.getOrPut(this) { LoginState() } }

private fun JsonObject.str(k: String) = this[k]?.jsonPrimitive?.contentOrNull.orEmpty()

/** Sends a code to an email or phone: one per 60 s each; the code is printed, as a mail or SMS would carry it. */
private fun StandInServer.sendCode(to: String): JsonObject {
    val now = System.currentTimeMillis()
    val last = login.sentAt[to]
    if (last != null && now - last < 60_000) return envelope("AUTH-LOGIN-100002", "Please wait ${(60_000 - (now - last)) / 1000} s before asking for a new code")
    val code = (100000..999999).random().toString()
    login.codes[to] = code; login.sentAt[to] = now
    println("[stand-in server] code for $to: $code")
    return envelope("0", "The code has been sent")
}

/** A sign-in /auth/token refuses: a registered email with another password, a phone with a wrong SMS code. */
fun StandInServer.signInRefused(req: JsonObject): JsonObject? = when (req.str("grantType")) {
    "password" -> login.users[req.str("email")]?.takeIf { it != req.str("password") }
        ?.let { envelope("AUTH-LOGIN-100004", "Incorrect email or password") }
    "mobile" -> if (login.codes[req.str("mobile")] != req.str("verificationCode") || req.str("verificationCode").isEmpty())
        envelope("AUTH-LOGIN-100003", "Incorrect verification code") else { login.codes.remove(req.str("mobile")); null }
    else -> null
}

val loginRoutes: StandInServer.(StandInServer.Received) -> JsonElement? = { r ->
    val body = if (r.body.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(r.body).jsonObject
    when (r.path) {
        "/app/user/checkEmailAddr" -> {
            val email = URLDecoder.decode(r.query.substringAfter("email=", ""), "UTF-8")
            if (login.users.containsKey(email)) envelope("AUTH-LOGIN-100005", "This email is registered")
            else envelope("0", "This email is not registered yet, please sign up")
        }
        "/app/auth/emailVerificationCode" ->
            if (body.str("type") == "register" && login.users.containsKey(body.str("email"))) envelope("AUTH-LOGIN-100005", "This email is registered")
            else sendCode(body.str("email"))
        "/app/auth/mobileVerificationCode" -> {
            val phone = body["email"]?.jsonPrimitive?.contentOrNull ?: body.str("mobile")
            if (!Regex("^1[3-9]\\d{9}$").matches(phone)) envelope("AUTH-LOGIN-100001", "Invalid phone number") else sendCode(phone)
        }
        "/app/user/register" -> {
            val email = body.str("email")
            when {
                login.users.containsKey(email) -> envelope("AUTH-LOGIN-100005", "This email is registered")
                login.codes[email] == null || login.codes[email] != body.str("verificationCode") -> envelope("AUTH-LOGIN-100003", "Incorrect verification code")
                else -> {
                    login.users[email] = body.str("password"); login.codes.remove(email)
                    token(buildJsonObject { put("grantType", "password"); put("email", email); put("password", body.str("password")) })
                }
            }
        }
        "/app/user/resetPassword" -> {
            val email = body.str("email")
            when {
                !login.users.containsKey(email) -> envelope("AUTH-LOGIN-100002", "This email is not registered")
                login.codes[email] == null || login.codes[email] != body.str("verificationCode") -> envelope("AUTH-LOGIN-100003", "Incorrect verification code")
                else -> {   // the app reads a sign-in token back (DataResponse<TokenData>)
                    login.users[email] = body.str("password"); login.codes.remove(email)
                    token(buildJsonObject { put("grantType", "password"); put("email", email); put("password", body.str("password")) })
                }
            }
        }
        else -> if (r.path.startsWith("/app/inviteCode/validate/") || r.path.startsWith("/medseekcn/inviteCode/validate/")) {
            val valid = r.path.substringAfterLast('/') in login.inviteCodes
            if (valid) envelope("0", "", JsonPrimitive(true)) else envelope("AUTH-LOGIN-100008", "Invalid invite code", JsonPrimitive(false))
        } else null
    }
}
