package app.ui.home

import api.BaseResponse
import kotlinx.coroutines.CoroutineScope
import ai.dorravex.app.utils.AppLogger

class GenerateBriefHistoryLambda(
    val viewModel: HomeViewModel,
    val patientId: String
) {
    /**
     * Failures are only logged and never reach the caller, and the result is logged rather than
     * returned.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            val result = viewModel.apiClient.post(
                "https://api.example/service/chat/patient/briefHistory",
                BriefHistoryParams(patientId = patientId),
                BriefHistoryParams.serializer(),
                BaseResponse.serializer()
            )
            AppLogger.log(scope, "generateBriefHistory result: $result")
        } catch (e: Exception) {
            AppLogger.logError(scope, "generateBriefHistory error: ${e.message}")
        }
    }

}
