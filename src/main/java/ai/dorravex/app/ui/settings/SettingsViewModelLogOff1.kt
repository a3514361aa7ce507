/*
 * Sends the refresh token in a log-off POST and parses the reply as a ChatListResponse. It logs a
 * successful response or reports the failure's message, then passes the Result to logOffLiveData.
 */
package ai.dorravex.app.ui.settings

import ai.dorravex.app.ErrorReporter
import ai.dorravex.app.net.ChatListResponse
import ai.dorravex.app.utils.AppLogger
import kotlinx.coroutines.CoroutineScope

internal suspend fun SettingsViewModel.logOff1(scope: CoroutineScope, refreshToken: String) {
    // Create log off request

    val request = LogOffRequest(refreshToken)

    // Give request
    val result: Result<ChatListResponse> = apiClient.post(
        logOffEndpoint,
        request,
        LogOffRequest.serializer(),
        ChatListResponse.serializer()
    )

    //Handle response
    result.onSuccess {
        response -> AppLogger.log(scope, response.toString())
    }

    // Only one of onSuccess and onFailure runs for a given result, and the result is still posted
    // afterwards.
    result.onFailure {
        e: Throwable -> ErrorReporter.report("Error creating post: ", e.message, scope)
    }

    // Post to LiveData
    logOffLiveData.i(result)
}
