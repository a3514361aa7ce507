package app.ui.home

import api.BaseResponse
import kotlinx.coroutines.CoroutineScope
import logging.AppLog

/**
 * Reports a single alert-closed event to the server.
 * If the report fails, the type is removed from SharedState.listeners.
 */
class ReportAlertCloseCoroutine(
    private val owner: HomeViewModel,
    private val alertType: String
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val response = owner.apiClient.put2(
            owner.alertCloseUrl,
            AlertCloseParams(alertType = alertType),
            AlertCloseParams.serializer(),
            BaseResponse.serializer()
        )

        // Success only logs. On failure the type is removed from SharedState.listeners under
        // SharedState.LOCK, so the removal is serialized with other code that takes that lock.
        response.onSuccess {
            AppLog.log(scope, "reportAlertCloseIfNeeded: $alertType ok")
        }.onFailure { error ->
            synchronized(SharedState.LOCK) {
                SharedState.listeners.remove(alertType)
            }
            AppLog.log(scope, "reportAlertCloseIfNeeded: $alertType failed ${error.message}")
        }
    }
}
