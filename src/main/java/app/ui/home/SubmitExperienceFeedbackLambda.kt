/*
 * Posts the experience feedback text and other content to the feedback URL held by the view model.
 * It then reports the outcome to the callback on the main dispatcher and logs it. The response
 * body is dropped, so the callback gets either success with Unit or the request's own exception.
 */
package app.ui.home

import api.BaseResponse
import app.log.logD
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun submitExperienceFeedbackLambda(
    scope: CoroutineScope,
    repository: HomeViewModel,
    feedBack: String,
    otherContent: String,
    callback: (Result<Unit>) -> Unit,
) {
    val params =
        repository.apiClient.post(
            repository.feedbackUrl,
            ExperienceFeedbackParams(feedBack, otherContent),
            ExperienceFeedbackParams.serializer(),
            BaseResponse.serializer(),
        )
    withContext(Dispatchers.Main) {
        callbackResultLambda(
            callback,
            params.exceptionOrNull()?.let { Result.failure<Unit>(it) } ?: Result.success(Unit)
        )
    }
    if (params.isSuccess) {
        scope.logD("submitExperienceFeedback ok")
    }
    params.exceptionOrNull()?.let { scope.logD("submitExperienceFeedback failed ${it.message}") }
}
