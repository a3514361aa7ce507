package ai.dorravex.app.ui.login

import ai.dorravex.app.net.ChatListResponse

class GetVerifyCodeCall(
    private val viewModel: LoginViewModel,
    private val params: VerifyCodeRequest
) {

    suspend operator fun invoke() {
        val result = viewModel.apiClient.post(
            viewModel.verifyCodeUrl,
            params,
            VerifyCodeRequest.serializer(),
            ChatListResponse.serializer()
        )
        // Failures are stored too; this call neither logs errors nor saves a session.
        viewModel.verifyCodeResult.value = result
    }
}
