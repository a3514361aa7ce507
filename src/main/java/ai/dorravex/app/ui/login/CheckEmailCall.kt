package ai.dorravex.app.ui.login

import api.BaseResponse

class CheckEmailCall(
    private val viewModel: LoginViewModel,
    private val email: String
) {

    suspend operator fun invoke() {
        // The email is appended as is and forms the only query parameter.
        val url = "${viewModel.checkEmailUrl}?email=$email"
        val result = viewModel.apiClient.get(
            url,
            BaseResponse.serializer()
        )
        // Both success and failure are stored, so observers must handle either outcome.
        viewModel.checkEmailResult.value = result
    }
}
