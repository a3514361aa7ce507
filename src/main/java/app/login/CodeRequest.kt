package app.login

import kotlinx.serialization.Serializable

/** The body of auth/mobileVerificationCode. */
@Serializable
data class CodeRequest(val mobile: String)
