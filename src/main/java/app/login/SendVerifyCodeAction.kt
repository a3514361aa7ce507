/*
 * Wraps one email check as a suspending action that must run in a coroutine; the Result returned
 * by the GET, success or failure, is stored rather than rethrown.
 */
package app.login

import api.BaseResponse
import java.net.URLEncoder

/**
 * 以邮箱为参数请求 [AuthViewModel.checkEmailUrl]，并把请求结果写入 [AuthViewModel.emailCheckResult]。
 */
class SendVerifyCodeAction(
    private val repository: AuthViewModel,
    private val email: String
) {
    suspend fun execute() {
        val url = repository.checkEmailUrl + "?email=" + URLEncoder.encode(email, "UTF-8")
        val result: Result<BaseResponse> = repository.repository.get(url, BaseResponse.serializer())
        repository.emailCheckResult.setValue(result)
    }
}
