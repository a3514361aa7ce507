package ai.dorravex.app

import ai.dorravex.app.net.NetworkClient
import api.DataResponse
import ai.dorravex.app.net.UpdateInfo
import ai.dorravex.app.net.UpdateResponse
import ai.dorravex.app.ui.home.LoginSuccessEvent
import ai.dorravex.app.utils.AppLogger
import androidx.lifecycle.ViewModel
import androidx.lifecycle.u0_2
import androidx.lifecycle.viewModelScope
import org.greenrobot.eventbus.EventBus
import kotlinx.coroutines.launch
import app.auth.TokenData
import app.auth.TokenParams
import app.auth2.TokenManager

/**
 * Network calls run in viewModelScope and are cancelled when the ViewModel is cleared. Outcomes
 * are pushed into the holders below.
 */
internal class MainViewModel (
    private val apiClient: NetworkClient,
    private val authUrl: String,
    private val updateUrl: String
) : ViewModel() {
    private val _updateResult = u0_2<Result<UpdateInfo>>()
    private val _loginResult = u0_2<Result<DataResponse<TokenData>>>()
    private val _downloadUrl = u0_2<String>()

    

    /**
     * The session is saved and LoginSuccessEvent sent only when both the call and
     * response.isSuccess() succeed. _loginResult still receives a successful Result whose response
     * reports failure.
     */
    fun authEmail(params: TokenParams) {
        viewModelScope.launch {
            try {
                val result = apiClient.post(
                    authUrl,
                    params,
                    TokenParams.serializer(),
                    DataResponse.serializer(TokenData.serializer())
                )
                if( result.isSuccess ) {
                    val response = result.getOrThrow()
                    val isSuccess = response.isSuccess()
                    if( isSuccess ) {
                        AppLogger.info(this, "邮箱登录成功")
                        TokenManager.saveToken(response?.data as TokenData)
                        EventBus.getDefault().post(LoginSuccessEvent())
                    }
                }

                // A failed Result is only logged. Exceptions thrown inside the block go to the
                // catch, which reports them and publishes a failure.
                result.exceptionOrNull()?.let { e ->
                    AppLogger.error(this, "邮箱登录失败: ${e.message}")
                }

                _loginResult.i(result)
            } catch (e: Exception) {
                AppLogger.report("邮箱登录失败: ", e.message, this)
                _loginResult.i(Result.failure(e))
            }
        }
    }

    /**
     * Posts to the same authUrl as authEmail and differs only in its log texts.
     */
    fun authMobile(params: TokenParams) {
        viewModelScope.launch {
            try {
                val result = apiClient.post(
                    authUrl,
                    params,
                    TokenParams.serializer(),
                    DataResponse.serializer(TokenData.serializer())
                )
                if( result.isSuccess ) {
                    val response = result.getOrThrow()
                    val isSuccess = response.isSuccess()
                    if( isSuccess ) {
                        AppLogger.info(this, "手机号登录成功")
                        TokenManager.saveToken(response?.data as TokenData)
                        EventBus.getDefault().post(LoginSuccessEvent())
                    }
                }

                result.exceptionOrNull()?.let { e ->
                    AppLogger.error(this, "手机号登录失败: ${e.message}")
                }
                _loginResult.i(result)
            } catch (e: Exception) {
                AppLogger.report("手机号登录失败: ", e.message, this)
                _loginResult.i(Result.failure(e))
            }
        }
    }

    fun checkAppUpdate() {
        viewModelScope.launch {
            try {
                val result = apiClient.get(
                    updateUrl,
                    DataResponse.serializer(UpdateResponse.serializer())
                )

                if( result.isSuccess ) {
                    val version = result.getOrThrow()
                    // If data is not an UpdateResponse, this cast throws, and the catch below
                    // reports it and publishes a failure.
                    val versionInfo = (version.data as UpdateResponse).versionInfo
                    val downloadUrl = versionInfo.url
                    val updateInfo = UpdateInfo(
                        versionInfo.name,
                        versionInfo.code,
                        downloadUrl,
                        versionInfo.notes
                    )

                    // The download URL is published on its own, before the UpdateInfo that also
                    // carries it.
                    _downloadUrl.i(downloadUrl)
                    _updateResult.i(Result.success(updateInfo))
                }

                result.exceptionOrNull()?.let { e ->
                    AppLogger.error(this, "检查更新失败: ${e.message}")
                    _updateResult.i(Result.failure(e))
                }
            } catch (e: Exception) {
                AppLogger.report("检查更新失败: ", e.message, this)
                _updateResult.i(Result.failure(e))
            }
        }
    }

    /**
     * Sends the same login request to authUrl and saves the session on success. It sends no
     * LoginSuccessEvent and sets no _loginResult, so failures are only logged or reported.
     */
    fun refreshToken(params: TokenParams) {
        viewModelScope.launch {
            try {
                val result = apiClient.post(
                    authUrl,
                    params,
                    TokenParams.serializer(),
                    DataResponse.serializer(TokenData.serializer())
                )
                if( result.isSuccess ) {
                    val response = result.getOrThrow()
                    val isSuccess = response.isSuccess()
                    if( isSuccess ) {
                        AppLogger.info(this, "刷新token成功")
                        TokenManager.saveToken(response?.data as TokenData)
                    }
                }

                result.exceptionOrNull()?.let { e ->
                    AppLogger.error(this, "刷新token失败: ${e.message}")
                }
            } catch (e: Exception) {
                AppLogger.report("刷新token失败: ", e.message, this)
            }
        }
    }
}
