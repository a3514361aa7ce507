package ai.dorravex.app.ui.settings

import api.BaseResponse
import ai.dorravex.app.utils.AppLogger
import kotlinx.coroutines.CoroutineScope

/**
 * The refresh token goes in the request body, and the result is posted whether the call succeeds
 * or fails.
 */
internal suspend fun SettingsViewModel.logOff1(scope: CoroutineScope, refreshToken: String) {
    // Create log off request

    val request = LogOffRequest(refreshToken)

    // Give request
    val result: Result<BaseResponse> = apiClient.post(
        logOffEndpoint,
        request,
        LogOffRequest.serializer(),
        BaseResponse.serializer()
    )

    //Handle response
    result.onSuccess {
        // On success the response is only logged, not stored.
        response -> AppLogger.log(scope, response.toString())
    }

    result.onFailure {
        e: Throwable -> AppLogger.report("Error creating post: ", e.message, scope)
    }

    // Post to LiveData
    logOffLiveData.i(result)
}
