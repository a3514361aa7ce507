package app.login

import kotlinx.serialization.Serializable

/** The sign-up body of user/register (VerifyEmailClickListener fills it). */
@Serializable
data class CreatePostRequest(var email: String = "", var password: String = "", var nickName: String = "", var verificationCode: String = "")
