/*
 * Asks the server to generate a brief history for one patient and only logs the outcome. Nothing
 * is returned or published.
 */
package ai.dorravex.app.ui.home

import app.ui.home.BriefHistoryParams
import app.ui.home.HomeViewModel
import api.BaseResponse
import ai.dorravex.app.utils.AppLogger
import kotlinx.coroutines.CoroutineScope

internal suspend fun HomeViewModel.generateBriefHistory(appCoroutineScope: CoroutineScope, patientId: String) {
    try {
        val request = BriefHistoryParams(patientId)
        val result = apiClient.post(
            "https://api.example/medseekcn/chat/patient/briefHistory",
            request,
            BriefHistoryParams.serializer(),
            BaseResponse.serializer()
        )
        // The whole Result is logged, so a failed request also lands here at info level.
        AppLogger.info(appCoroutineScope, "generateBriefHistory result: $result")
    } catch (e: Exception) {
        // A thrown exception is reported with its message and not rethrown, so the caller carries
        // on.
        AppLogger.report("generateBriefHistory error: ", e.message, appCoroutineScope)
    }
}
