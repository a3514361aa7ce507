/*
 * Posts a feeling and a suggestion to the view model's feedbackUrl, reduces the reply to a
 * Result<Unit>, hands it to onResult on the main dispatcher and then logs the outcome.
 */
package ai.dorravex.app.ui.home

import app.ui.home.ExperienceFeedbackParams
import app.ui.home.HomeViewModel
import api.BaseResponse
import ai.dorravex.app.utils.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SubmitExperienceFeedbackCoroutine(
    private val viewModel: HomeViewModel,
    private val feeling: String,
    private val suggestion: String,
    private val onResult: (Result<Unit>) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.apply {
            val r = apiClient.post<BaseResponse, ExperienceFeedbackParams>(
                feedbackUrl, ExperienceFeedbackParams(feeling, suggestion),
                ExperienceFeedbackParams.serializer(), BaseResponse.serializer()
            )
            // The response body is dropped, so the caller gets success with Unit or the original
            // exception.
            val err = r.exceptionOrNull()
            val out = if (err == null) Result.success(Unit) else Result.failure(err)
            // Deliver the outcome to the caller on the main thread
            withContext(Dispatchers.Main) { onResult(out) }
            // Logging happens only after onResult has returned on Main.
            if (out.isSuccess) AppLogger.log(scope, "submitExperienceFeedback ok")
            out.exceptionOrNull()?.let { AppLogger.log(scope, "submitExperienceFeedback failed ${it.message}") }
        }
    }
}
