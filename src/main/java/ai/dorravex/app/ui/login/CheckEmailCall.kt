package ai.dorravex.app.ui.login

import ai.dorravex.app.net.ChatListResponse

class CheckEmailCall(
    private val viewModel: LoginViewModel,
    private val email: String
) {

    suspend operator fun invoke() {
        // The email is appended as is and forms the only query parameter.
        val url = "${viewModel.checkEmailUrl}?email=$email"
        val result = viewModel.apiClient.get(
            url,
            ChatListResponse.serializer()
        )
        // Both success and failure are stored, so observers must handle either outcome.
        viewModel.checkEmailResult.value = result
    }
}
