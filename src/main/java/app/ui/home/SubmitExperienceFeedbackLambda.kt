package app.ui.home

import api.BaseResponse
import ai.dorravex.app.utils.AppLogger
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
    // The request result is a Result, so network or decoding failures do not throw out of this
    // function.
    val params =
        repository.apiClient.post(
            repository.feedbackUrl,
            ExperienceFeedbackParams(feedBack, otherContent),
            ExperienceFeedbackParams.serializer(),
            BaseResponse.serializer(),
        )
    // The callback runs on the main dispatcher and before logging, so it fires even if a log call
    // fails.
    withContext(Dispatchers.Main) {
        callbackResultLambda(
            callback,
            params.exceptionOrNull()?.let { Result.failure<Unit>(it) } ?: Result.success(Unit)
        )
    }
    if (params.isSuccess) {
        AppLogger.logD(scope, "submitExperienceFeedback ok")
    }
    params.exceptionOrNull()?.let { AppLogger.logD(scope, "submitExperienceFeedback failed ${it.message}") }
}
