// The settings area's endpoints of the stand-in server (see StandInServer): the signed-in user's info, log off,
// and contact us. The user is the one whose access token the request carries; the info is what that user signed in
// with (the sign-in request's email or mobile), the id a number computed from the token.
package ai.dorravex.app.server

import kotlinx.serialization.json.*
import java.util.concurrent.CopyOnWriteArrayList

/** Contact-us messages received: (email, content). */
val contactMessages = CopyOnWriteArrayList<Pair<String, String>>()

val settingsRoutes: StandInServer.(StandInServer.Received) -> JsonElement? = { r ->
    when (r.path) {
        "/medseekcn/user/info" -> withUser(r.headers) { access ->
            val signIn = received.lastOrNull { it.path.endsWith("/auth/token") && "refresh_token" !in it.body }
                ?.let { Json.parseToJsonElement(it.body).jsonObject }
            buildJsonObject {
                put("id", userIdOf(access))
                put("email", signIn?.get("email")?.jsonPrimitive?.contentOrNull)
                put("mobile", signIn?.get("mobile")?.jsonPrimitive?.contentOrNull)
                put("nickName", signIn?.get("email")?.jsonPrimitive?.contentOrNull?.substringBefore('@'))
                put("certStatus", 0)
            }
        }
        "/medseekcn/auth/logOff" -> {
            val refresh = Json.parseToJsonElement(r.body).jsonObject["refreshToken"]?.jsonPrimitive?.contentOrNull
            if (refresh != null && accessTokenOf(refresh) != null) { revoke(refresh); envelope("0", "Logged off") }
            else envelope("AUTH-LOGIN-100007", "unknown refresh token")
        }
        "/medseekcn/user/contactUs" -> {
            val o = Json.parseToJsonElement(r.body).jsonObject
            val email = o["email"]?.jsonPrimitive?.contentOrNull.orEmpty()
            val content = o["content"]?.jsonPrimitive?.contentOrNull.orEmpty()
            when {
                !Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$").matches(email) -> envelope("USER-400", "invalid email")
                content.isBlank() -> envelope("USER-400", "empty message")
                else -> { contactMessages += email to content; envelope("0", "Thanks, we will reply to $email", JsonPrimitive("CU-${contactMessages.size}")) }
            }
        }
        else -> null
    }
}
