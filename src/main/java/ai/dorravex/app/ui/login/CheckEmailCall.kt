package ai.dorravex.app.ui.login

import api.BaseResponse
import java.net.URLEncoder

class CheckEmailCall(
    private val viewModel: LoginViewModel,
    private val email: String
) {

    suspend operator fun invoke() {
        // The email is URL-encoded and forms the only query parameter.
        val url = "${viewModel.checkEmailUrl}?email=${URLEncoder.encode(email, "UTF-8")}"
        val result = viewModel.apiClient.get(
            url,
            BaseResponse.serializer()
        )
        // Both success and failure are stored, so observers must handle either outcome.
        viewModel.checkEmailResult.value = result
    }
}
