/*
 * Builds a FeedbackRequest for an integer chat id and posts it to the feedback endpoint. The reply
 * is logged and a failure is reported through AppLogger, so nothing is returned or thrown.
 */
package ai.dorravex.app.ui.home

import api.BaseResponse
import ai.dorravex.app.utils.AppLogger
import kotlinx.coroutines.CoroutineScope

class SubmitFeedbackCoroutine(
    private val viewModel: HomeViewModel, val chatIdInt: Int,
    private val feedBack: String,
    private val otherContent: String
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        viewModel.apply {
            val url = "https://api.service.example/medseekcn/chat/feedback"
            // score is fixed at -1 for every request built here; only feedBack and otherContent
            // vary.
            val fr = FeedbackRequest(
                chatId = chatIdInt, score = -1,
                feedBack = feedBack, otherContent = otherContent
            )
            apiClient.post<BaseResponse, FeedbackRequest>(
                url, fr, FeedbackRequest.serializer(), BaseResponse.serializer()
            ).onSuccess { r ->
                AppLogger.log(coroutineScope, r.toString())
            }.onFailure { e -> AppLogger.report("Error creating post: ", e.message, coroutineScope) }
        }
    }
}
