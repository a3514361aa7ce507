/*
 * Sends one alert-close report for alertType to viewModel.alertCloseUrl and logs the outcome under
 * the caller's scope. When the request fails, it also removes alertType from SharedState.listeners
 * while holding SharedState.LOCK, so any other code that touches that map must take the same lock.
 */
package ai.dorravex.app.ui.home

import app.ui.home.AlertCloseParams
import app.ui.home.HomeViewModel
import app.ui.home.SharedState
import api.BaseResponse
import ai.dorravex.app.utils.AppLogger
import kotlinx.coroutines.CoroutineScope

internal class AlertCloseReporter(
    private val viewModel: HomeViewModel,
    private val alertType: String,
) {
    suspend fun report(scope: CoroutineScope) {
        val result = viewModel.apiClient.post(
            url = viewModel.alertCloseUrl,
            body = AlertCloseParams(alertType),
            bodySerializer = AlertCloseParams.serializer(),
            responseType = BaseResponse.serializer()
        )
        result.fold(
            onSuccess = { AppLogger.log(scope, "reportAlertCloseIfNeeded: $alertType ok") },
            onFailure = {
                // Forget the alert so that its close can be reported again
                synchronized(SharedState.LOCK) {
                    SharedState.listeners.remove(alertType)
                }
                AppLogger.log(scope, "reportAlertCloseIfNeeded: $alertType failed ${it.message}")
            }
        )
    }
}
