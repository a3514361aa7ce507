/*
 * Runs login, token refresh and update checks through ApiClient inside viewModelScope, so each
 * request is tied to the ViewModel's lifetime. Each method gets a Result from the client and logs
 * it. A successful login stores LoginData with SessionManager. The login and update outcomes are
 * written to private holders. Every coroutine wraps its body in try/catch, so a thrown exception
 * goes to ErrorReporter. On the login and update paths, that exception also becomes a failed
 * Result.
 */
package ai.dorravex.app

import ai.dorravex.app.net.ApiClient
import ai.dorravex.app.net.ApiResponse
import ai.dorravex.app.net.UpdateInfo
import ai.dorravex.app.net.UpdateResponse
import ai.dorravex.app.ui.home.LoginSuccessEvent
import ai.dorravex.app.utils.AppLogger
import androidx.lifecycle.ViewModel
import androidx.lifecycle.u0_2
import androidx.lifecycle.viewModelScope
import b6.f_2
import kotlinx.coroutines.launch
import session.SessionManager

class MainViewModel (
    private val apiClient: ApiClient,
    private val authUrl: String,
    private val updateUrl: String
) : ViewModel() {
    /**
     * Written only by checkAppUpdate, with either the built UpdateInfo or the failure.
     */
    private val _updateResult = u0_2<Result<UpdateInfo>>()
    /**
     * Written by both login methods with the client's raw Result, including responses whose
     * isSuccess() is false.
     */
    private val _loginResult = u0_2<Result<ApiResponse<LoginData>>>()
    /**
     * Written only on a successful update check, just before _updateResult.
     */
    private val _downloadUrl = u0_2<String>()

    

    fun authEmail(params: LoginRequest) {
        viewModelScope.launch {
            try {
                val result = apiClient.postJson(
                    authUrl,
                    params,
                    LoginRequest.serializer(),
                    ApiResponse.serializer(LoginData.serializer())
                )
                // A successful Result can still carry a response whose isSuccess() is false. That
                // case saves nothing and sends no event, but is still written to _loginResult
                // below.
                if( result.isSuccess ) {
                    val response = result.getOrThrow()
                    val isSuccess = response.isSuccess()
                    if( isSuccess ) {
                        AppLogger.info(this, "邮箱登录成功")
                        // If data is null the cast throws, and control goes to the catch block,
                        // which writes a failed Result instead of the response.
                        SessionManager.saveLoginInfo(response?.data as LoginData)
                        f_2.b().f(LoginSuccessEvent())
                    }
                }

                // Only a failed Result has an exception, so this runs only on that path.
                result.exceptionOrNull()?.let { e ->
                    AppLogger.error(this, "邮箱登录失败: ${e.message}")
                }

                // Reached on both success and failure, so observers get every outcome that did not
                // throw.
                _loginResult.i(result)
            } catch (e: Exception) {
                ErrorReporter.report("邮箱登录失败: ", e.message, this)
                _loginResult.i(Result.failure(e))
            }
        }
    }

    /**
     * Sends the same request, URL and serializers as authEmail; only the log text differs.
     */
    fun authMobile(params: LoginRequest) {
        viewModelScope.launch {
            try {
                val result = apiClient.postJson(
                    authUrl,
                    params,
                    LoginRequest.serializer(),
                    ApiResponse.serializer(LoginData.serializer())
                )
                if( result.isSuccess ) {
                    val response = result.getOrThrow()
                    val isSuccess = response.isSuccess()
                    if( isSuccess ) {
                        AppLogger.info(this, "手机号登录成功")
                        SessionManager.saveLoginInfo(response?.data as LoginData)
                        f_2.b().f(LoginSuccessEvent())
                    }
                }

                result.exceptionOrNull()?.let { e ->
                    AppLogger.error(this, "手机号登录失败: ${e.message}")
                }
                _loginResult.i(result)
            } catch (e: Exception) {
                ErrorReporter.report("手机号登录失败: ", e.message, this)
                _loginResult.i(Result.failure(e))
            }
        }
    }

    fun checkAppUpdate() {
        viewModelScope.launch {
            try {
                val result = apiClient.fetchVersion(
                    updateUrl,
                    ApiResponse.serializer(UpdateResponse.serializer())
                )

                if( result.isSuccess ) {
                    val version = result.getOrThrow()
                    // If data is null the cast throws, and the catch block reports it and writes a
                    // failed Result.
                    val versionInfo = (version.data as UpdateResponse).versionInfo
                    val downloadUrl = versionInfo.url
                    val updateInfo = UpdateInfo(
                        versionInfo.name,
                        versionInfo.code,
                        downloadUrl,
                        versionInfo.notes
                    )

                    // The URL is written before _updateResult.
                    _downloadUrl.i(downloadUrl)
                    _updateResult.i(Result.success(updateInfo))
                }

                // Only a failed Result reaches here, so exactly one of the two branches writes
                // _updateResult.
                result.exceptionOrNull()?.let { e ->
                    AppLogger.error(this, "检查更新失败: ${e.message}")
                    _updateResult.i(Result.failure(e))
                }
            } catch (e: Exception) {
                ErrorReporter.report("检查更新失败: ", e.message, this)
                _updateResult.i(Result.failure(e))
            }
        }
    }

    /**
     * Sends the same request as the login methods but only updates the stored session. It sends no
     * event and writes nothing to _loginResult, so a failure shows up only in AppLogger and
     * ErrorReporter.
     */
    fun refreshToken(params: LoginRequest) {
        viewModelScope.launch {
            try {
                val result = apiClient.postJson(
                    authUrl,
                    params,
                    LoginRequest.serializer(),
                    ApiResponse.serializer(LoginData.serializer())
                )
                if( result.isSuccess ) {
                    val response = result.getOrThrow()
                    val isSuccess = response.isSuccess()
                    if( isSuccess ) {
                        AppLogger.info(this, "刷新token成功")
                        SessionManager.saveLoginInfo(response?.data as LoginData)
                    }
                }

                result.exceptionOrNull()?.let { e ->
                    AppLogger.error(this, "刷新token失败: ${e.message}")
                }
            } catch (e: Exception) {
                ErrorReporter.report("刷新token失败: ", e.message, this)
            }
        }
    }
}
