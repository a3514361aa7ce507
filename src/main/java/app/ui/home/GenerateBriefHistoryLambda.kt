/*
 * Posts the patient id to the brief-history endpoint once and only logs the outcome through the
 * given scope; an Exception from the request is caught and logged instead of thrown, so the caller
 * receives nothing back.
 */
package app.ui.home

import api.ApiResponse
import kotlinx.coroutines.CoroutineScope
import util.AppLog

class GenerateBriefHistoryLambda(
    val viewModel: HomeViewModel,
    val patientId: String
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        try {
            val result = viewModel.apiClient.post(
                "https://api.example/service/chat/patient/briefHistory",
                BriefHistoryParams(patientId = patientId),
                BriefHistoryParams.serializer(),
                ApiResponse.serializer()
            )
            AppLog.log(scope, "generateBriefHistory result: $result")
        } catch (e: Exception) {
            AppLog.logError(scope, "generateBriefHistory error: ${e.message}")
        }
    }

}
