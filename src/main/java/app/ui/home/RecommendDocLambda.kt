/*
 * Sends the disease and doctor values in a POST body and reports the outcome only to the log: the
 * response text on success or the exception message on failure. The caller gets nothing back and
 * no repository state is changed.
 */
package app.ui.home

import api.BaseResponse
import kotlinx.coroutines.CoroutineScope
import ai.dorravex.app.utils.AppLogger

/** Calls chat/recommendDoc and logs the result. */
class RecommendDocLambda(
    private val repository: ChatRepository,
    private val disease: Int,
    private val doctor: String
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val result = repository.apiClient.post(
            "https://api.example/app/chat/recommendDoc",
            RecommendDocParams(disease = disease, doctor = doctor),
            RecommendDocParams.serializer(),
            BaseResponse.serializer()
        )
        result.onSuccess { response ->
            AppLogger.info(
                scope,
                "recommendDoc success: $response"
            )
        }
        // Unlike the chat loader, this path makes no staleness check and no error report.
        val error = result.exceptionOrNull()
        if (error != null) {
            AppLogger.error(
                scope,
                "recommendDoc error: ${error.message}"
            )
        }
    }
}
