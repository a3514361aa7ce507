/*
 * Holds the token response fields, which TokenDataSerializer encodes and decodes instead of a
 * default serializer.
 */
package app.auth

import kotlinx.serialization.Serializable

@Serializable(with = TokenDataSerializer::class)
data class TokenData(
    val accessToken: String,
    val expiresIn: Int,
    val refreshToken: String,
    val tokenType: String,
    val isNewUser: Boolean? = null,
)
