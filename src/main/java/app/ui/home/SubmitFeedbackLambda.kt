/*
 * Posts a chat's feedback text and other content, with assistantId -1, to the chat feedback
 * endpoint and only logs the outcome. On success it logs the response's string form, and on
 * failure the error message. No result reaches the caller, so a failure shows up only in the log.
 */
package app.ui.home

import api.BaseResponse
import ai.dorravex.app.utils.AppLogger
import kotlinx.coroutines.CoroutineScope

suspend fun submitFeedbackLambda(
    scope: CoroutineScope,
    repository: HomeViewModel,
    chatId: Int,
    feedBack: String,
    otherContent: String
) {
    val response = repository.apiClient.post(
        "https://api.example/chat/feedback",
        FeedBackParams(chatId, feedBack, otherContent, -1).apply {
            this.chatId = chatId
            this.feedBack = feedBack
            this.otherContent = otherContent
            this.assistantId = -1
        },
        FeedBackParams.serializer(),
        BaseResponse.serializer(),
    )
    if (response.isSuccess) {
        AppLogger.logD(scope, response.getOrThrow().toString())
    }
    response.exceptionOrNull()?.let { AppLogger.logE(scope, "Error creating post: ${it.message}") }
}
