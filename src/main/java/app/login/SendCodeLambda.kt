package app.login

import api.BaseResponse

/**
 * Sends the verification code parameters and publishes the result.
 */
internal suspend fun AuthViewModel.SendCodeLambda(viewModel: AuthViewModel, verifyCodeParams: VerifyCodeParams) {
    // The result is published unchanged to verificationCodeResult, whether it holds a success or a
    // failure.
    val viewModelResult = viewModel.repository.post(viewModel.emailCodeUrl, verifyCodeParams, VerifyCodeParams.serializer(), BaseResponse.serializer())
    viewModel.verificationCodeResult.value = viewModelResult
}
