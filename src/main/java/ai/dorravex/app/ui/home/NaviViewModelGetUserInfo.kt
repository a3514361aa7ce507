/*
 * Fetches the current user's info, stores the user id and cert status in the MMKV instance with id
 * token, and opens the identity authentication web page when certStatus is 0. Failures are only
 * logged.
 */
package ai.dorravex.app.ui.home

import ai.dorravex.app.ErrorReporter
import ai.dorravex.app.WebActivity
import ai.dorravex.app.net.ApiResponse
import ai.dorravex.app.ui.settings.UserInfo
import ai.dorravex.app.utils.AppLogger
import android.app.Application
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.CoroutineScope

internal suspend fun NaviViewModel.getUserInfo(scope: CoroutineScope) {
    val result = apiClient.get(
        url = userInfoUrl,
        serializer = ApiResponse.serializer(UserInfo.serializer())
    )

    result.onSuccess { response ->
        val userInfo = response.data

        // Save userId to MMKV
        userInfo.userId?.let { userId ->
            val mmkv = MMKV.mmkvWithID("token")
            mmkv.g("user_id", userId)
            AppLogger.log(scope, "Saved userId: $userId")
        }

        // Handle cert_status
        val mmkv = MMKV.mmkvWithID("token")
        mmkv.e(userInfo.certStatus, "cert_status")
        // When certStatus is 0, WebActivity starts from the application context with no title bar;
        // any other value opens nothing.
        if (userInfo.certStatus == 0) {
            WebActivity.start(
                getApplication<Application>(),
                "https://h5.service.example/#/identityAuthentication",
                showTitleBar = false
            )
        }
    }

    result.onFailure { error ->
        ErrorReporter.logError(
            "Error fetching user info: ",
            error.message,
            scope
        )
    }
}
