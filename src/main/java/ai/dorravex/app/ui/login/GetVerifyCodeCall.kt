/*
 * Posts the given verification-code request to verifyCodeUrl and writes the returned result,
 * success or failure, into verifyCodeResult.
 */
package ai.dorravex.app.ui.login

import api.BaseResponse

class GetVerifyCodeCall(
    private val viewModel: LoginViewModel,
    private val params: VerifyCodeRequest
) {

    suspend operator fun invoke() {
        val result = viewModel.apiClient.post(
            viewModel.verifyCodeUrl,
            params,
            VerifyCodeRequest.serializer(),
            BaseResponse.serializer()
        )
        viewModel.verifyCodeResult.value = result
    }
}
