package app.ui.home

import api.BaseResponse
import kotlinx.coroutines.CoroutineScope
import ai.dorravex.app.utils.AppLogger

/**
 * Reports a single alert-closed event to the server.
 * If the report fails, the type is removed from SharedState.listeners.
 */
class ReportAlertCloseCoroutine(
    private val owner: HomeViewModel,
    private val alertType: String
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val response = owner.apiClient.put(
            owner.alertCloseUrl,
            AlertCloseParams(alertType = alertType),
            AlertCloseParams.serializer(),
            BaseResponse.serializer()
        )

        // Success only logs. On failure the type is removed from SharedState.listeners under
        // SharedState.LOCK, so the removal is serialized with other code that takes that lock.
        response.onSuccess {
            AppLogger.log(scope, "reportAlertCloseIfNeeded: $alertType ok")
        }.onFailure { error ->
            synchronized(SharedState.LOCK) {
                SharedState.listeners.remove(alertType)
            }
            AppLogger.log(scope, "reportAlertCloseIfNeeded: $alertType failed ${error.message}")
        }
    }
}
