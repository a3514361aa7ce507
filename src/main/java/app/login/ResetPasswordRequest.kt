package app.login

import kotlinx.serialization.Serializable

/** The body of user/resetPassword. */
@Serializable
data class ResetPasswordRequest(var email: String = "", var password: String = "", var verificationCode: String = "")
