/*
 * Fetches user info with a GET request and logs a successful response. It keeps a non-null user id
 * in the MMKV instance with ID "token", reports failures, and then hands the result to
 * userInfoLiveData.
 */
package ai.dorravex.app.ui.settings

import ai.dorravex.app.ErrorReporter
import ai.dorravex.app.net.ApiResponse
import ai.dorravex.app.utils.AppLogger
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.CoroutineScope

internal suspend fun SettingsViewModel.getUserInfo1(scope: CoroutineScope) {

    //make GET REQUEST
    val result: Result<ApiResponse<UserInfo>>  = apiClient.get (
        endpoint,
        ApiResponse.serializer(UserInfo.serializer())
    )

    //handle response
    result.onSuccess {
        response: ApiResponse<UserInfo> ->
        run {
            AppLogger.log(scope, response.toString())

            // Save user_id to MMKV
            val userInfo = response.data
            val userId = userInfo.userId
            // When the user id is null nothing is written, so any id stored earlier stays as it
            // was.
            if (userId != null) {
                MMKV.mmkvWithID("token").g("user_id", userId)
                AppLogger.log(scope, "Saved userId: $userId")
            }
        }
    }

    // On failure the exception's message, which can be null, goes to ErrorReporter. The result is
    // still posted below.
    result.onFailure {
        e: Throwable ->
        ErrorReporter.report("Error creating post: ", e.message, scope)
    }

    // Post to LiveData
    userInfoLiveData.i(result)
}
