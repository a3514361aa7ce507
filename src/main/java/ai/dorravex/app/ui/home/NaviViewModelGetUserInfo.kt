package ai.dorravex.app.ui.home

import ai.dorravex.app.WebActivity
import api.DataResponse
import ai.dorravex.app.ui.settings.UserInfo
import ai.dorravex.app.utils.AppLogger
import android.app.Application
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.CoroutineScope

internal suspend fun NaviViewModel.getUserInfo(scope: CoroutineScope) {
    val result = apiClient.get(
        url = userInfoUrl,
        responseType = DataResponse.serializer(UserInfo.serializer())
    )

    result.onSuccess { response ->
        val userInfo = response.data

        // Save userId to MMKV
        userInfo.userId?.let { userId ->
            val mmkv = MMKV.mmkvWithID("token")
            mmkv.encode("user_id", userId)
            AppLogger.log(scope, "Saved userId: $userId")
        }

        // Handle cert_status
        val mmkv = MMKV.mmkvWithID("token")
        mmkv.encode("cert_status", userInfo.certStatus)
        // Status 0 opens identity authentication on every successful fetch. It is started from the
        // application context without a title bar.
        if (userInfo.certStatus == 0) {
            WebActivity.start(
                getApplication<Application>(),
                "https://h5.service.example/#/identityAuthentication",
                showTitleBar = false
            )
        }
    }

    // Failures are only reported, and stored values stay unchanged.
    result.onFailure { error ->
        AppLogger.logError(
            "Error fetching user info: ",
            error.message,
            scope
        )
    }
}
