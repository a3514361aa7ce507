package ai.dorravex.app.ui.login

import ai.dorravex.app.LoginData
import ai.dorravex.app.net.ApiResponse

class ResetPasswordCall(
    private val viewModel: LoginViewModel,
    private val params: ResetPasswordRequest
) {

    suspend operator fun invoke() {
        val result = viewModel.apiClient.post(
            viewModel.resetPasswordUrl,
            params,
            ResetPasswordRequest.serializer(),
            ApiResponse.serializer(LoginData.serializer())
        )
        
        // No session is saved here, even though the response type carries LoginData.
        viewModel.resetPasswordResult.value = result
    }
}
