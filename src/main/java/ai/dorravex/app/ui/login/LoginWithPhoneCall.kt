/*
 * Posts the phone login parameters to the same login endpoint used for email. A successful
 * response saves its token data and broadcasts LoginSuccessEvent through EventBus, and every
 * response is logged while failures are reported.
 */
package ai.dorravex.app.ui.login

import app.auth.TokenData
import app.auth.TokenParams
import api.DataResponse
import ai.dorravex.app.ui.home.LoginSuccessEvent
import ai.dorravex.app.utils.AppLogger
import app.auth2.TokenManager
import org.greenrobot.eventbus.EventBus

import kotlinx.coroutines.CoroutineScope

class LoginWithPhoneCall(
    private val viewModel: LoginViewModel,
    private val params: TokenParams
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        val result = viewModel.apiClient.post(
            viewModel.loginUrl,
            params,
            TokenParams.serializer(),
            DataResponse.serializer(TokenData.serializer())
        )
        
        // 检查登录是否成功，如果成功则保存会话
        result.onSuccess { response ->
            if (response.isSuccess()) {
                val loginData = response.data as TokenData
                
                // 保存登录信息并发布登录成功事件
                TokenManager.saveToken(loginData)
                EventBus.getDefault().post(LoginSuccessEvent())
            }
            AppLogger.log(scope, response.toString())
        }.onFailure { exception ->
            // 记录登录失败
            AppLogger.report("Error creating post: ", exception.message, scope)
        }
        
        // Written only after the success branch has run, so the token is saved and the event
        // posted before observers receive this result.
        viewModel.loginWithPhoneResult.value = result
    }
}
