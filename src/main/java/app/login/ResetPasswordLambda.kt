/*
 * Posts a password-reset request and stores the Result unchanged in resetPasswordResult, whether
 * it succeeded or failed, without inspecting or logging it.
 */
package app.login

import api.DataResponse
import app.auth.TokenData

internal class ResetPasswordLambda(
    private val viewModel: AuthViewModel,
    private val request: ResetPasswordRequest
) {
    suspend fun invoke() {
        val result = viewModel.repository.post(
            viewModel.resetPasswordUrl,
            request,
            ResetPasswordRequest.Companion.serializer(),
            DataResponse.Companion.serializer(TokenData.Companion.serializer())
        )
        viewModel.resetPasswordResult.value = result
    }
}
