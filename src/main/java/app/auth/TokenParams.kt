/*
 * Carries token request parameters; only grantType is required, every other field defaults to
 * null, and TokenParamsSerializer encodes it.
 */
package app.auth

import kotlinx.serialization.Serializable

@Serializable(with = TokenParamsSerializer::class)
data class TokenParams(
    var email: String? = null,
    var grantType: String,
    var idToken: String? = null,
    var password: String? = null,
    var refreshToken: String? = null,
    var mobile: String? = null,
    var verificationCode: String? = null,
    var inviteCode: String? = null,
)
