/*
 * Registers an account with the given request and expects token data back, just as a login does.
 * On a successful response it saves the token and posts LoginSuccessEvent, so a new user ends up
 * signed in immediately. The response is logged and failures are reported.
 */
package ai.dorravex.app.ui.login

import app.auth.TokenData
import api.DataResponse
import ai.dorravex.app.ui.home.LoginSuccessEvent
import ai.dorravex.app.utils.AppLogger
import app.auth2.TokenManager
import org.greenrobot.eventbus.EventBus

import kotlinx.coroutines.CoroutineScope

class RegisterCall(
    private val viewModel: LoginViewModel,
    private val params: RegisterRequest
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        val result = viewModel.apiClient.post(
            viewModel.registerUrl,
            params,
            RegisterRequest.serializer(),
            DataResponse.serializer(TokenData.serializer())
        )
        
        // 检查注册是否成功，如果成功则保存会话
        result.onSuccess { response ->
            if (response.isSuccess()) {
                val loginData = response.data as TokenData
                
                // 保存登录信息并发布登录成功事件
                TokenManager.saveToken(loginData)
                EventBus.getDefault().post(LoginSuccessEvent())
            }
            AppLogger.log(scope, response.toString())
        }.onFailure { exception ->
            // 记录注册失败
            AppLogger.report("Error creating post: ", exception.message, scope)
        }
        
        // Assigned last, so registerResult changes only after the session has been saved.
        viewModel.registerResult.value = result
    }
}
