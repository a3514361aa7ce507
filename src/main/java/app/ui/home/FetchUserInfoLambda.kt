/*
 * Fetches the current user's info and stores user_id and cert_status in the "token" MMKV instance.
 * When cert_status is 0 and the show/hide config enables certPage, it opens the
 * identity-authentication web page from the Application context with no back button. A failed
 * request is only logged, and nothing is stored.
 */
package app.ui.home

import ai.dorravex.app.WebActivity
import android.app.Application
import api.DataResponse
import app.dialog.AppShowHideConfigManager
import ai.dorravex.app.utils.AppLogger
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.CoroutineScope
import settings.UserInfo

class FetchUserInfoLambda(
    private val viewModel: ChatViewModel
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        val result = viewModel.apiClient.get(
            viewModel.userInfoUrl,
            DataResponse.serializer(UserInfo.serializer())
        )
        result.onSuccess { response ->
            val userId = response.data.userId
            // A null userId leaves any earlier stored user_id in place.
            if (userId != null) {
                MMKV.mmkvWithID("token").encode("user_id", userId)
                AppLogger.info(scope, "Saved userId: " + userId)
            }
            val certStatus: Int = response.data.certStatus
            // cert_status is written on every successful response and replaces the earlier value.
            MMKV.mmkvWithID("token").encode("cert_status", certStatus)
            if (response.data.certStatus == 0) {
                val shouldShowCert = AppShowHideConfigManager.config.certPage
                if (shouldShowCert) {
                    val url =
                        "https://h5.example/#/identityAuthentication"
                    WebActivity.launch(
                        viewModel.getApplication<Application>(),
                        url,
                        showBackButton = false
                    )
                }
            }
        }
        result.onFailure { throwable ->
            AppLogger.error(scope, "Error fetching user info: " + throwable.message)
        }
    }
}
