/*
 * Email and type pair, encoded and decoded through VerifyCodeParamsSerializer.
 */
package app.login

import kotlinx.serialization.Serializable

@Serializable(with = VerifyCodeParamsSerializer::class)
data class VerifyCodeParams(
    var email: String,
    var type: String
) {
    companion object
}
