package ai.dorravex.app.ui.home

import app.ui.home.HomeViewModel
import api.BaseResponse
import ai.dorravex.app.utils.AppLogger
import kotlinx.coroutines.CoroutineScope

internal class AlertCloseReporter(
    private val viewModel: HomeViewModel,
    private val alertType: String,
) {
    /**
     * Only success or failure of the post is used, and the response body is ignored.
     */
    suspend fun report(scope: CoroutineScope) {
        val result = viewModel.apiClient.post(
            url = viewModel.alertUrl,
            body = AlertRequest(alertType),
            bodySerializer = AlertRequest.serializer(),
            responseType = BaseResponse.serializer()
        )
        // On success alertType stays in AlertTracker.reportedTypes.
        result.fold(
            onSuccess = { AppLogger.log(scope, "reportAlertCloseIfNeeded: $alertType ok") },
            onFailure = {
                // Forget the alert so that its close can be reported again
                synchronized(AlertTracker.lock) {
                    AlertTracker.reportedTypes.remove(alertType)
                }
                AppLogger.log(scope, "reportAlertCloseIfNeeded: $alertType failed ${it.message}")
            }
        )
    }
}
