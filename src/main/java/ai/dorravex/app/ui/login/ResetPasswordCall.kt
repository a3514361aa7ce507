package ai.dorravex.app.ui.login

import app.auth.TokenData
import api.DataResponse

class ResetPasswordCall(
    private val viewModel: LoginViewModel,
    private val params: ResetPasswordRequest
) {

    suspend operator fun invoke() {
        val result = viewModel.apiClient.post(
            viewModel.resetPasswordUrl,
            params,
            ResetPasswordRequest.serializer(),
            DataResponse.serializer(TokenData.serializer())
        )
        
        // No session is saved here, even though the response type carries TokenData.
        viewModel.resetPasswordResult.value = result
    }
}
