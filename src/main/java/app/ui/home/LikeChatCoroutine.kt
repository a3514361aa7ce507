/*
 * Posts a like for one answer to the chat like endpoint and only logs the outcome, success or
 * failure, through AppLogger; nothing is returned.
 */
package app.ui.home

import kotlinx.coroutines.CoroutineScope
import api.BaseResponse
import ai.dorravex.app.utils.AppLogger

suspend fun likeChat(scope: CoroutineScope, service: HomeViewModel, answerId: Int?) {
    val result = service.apiClient.post(
        url = "https://api.example/chat/like",
        body = LikeParams().apply {
            // A null answerId throws here before any request is sent.
            this.chatId = answerId!!
        },
        bodySerializer = LikeParamsSerializer,
        responseType = BaseResponse.serializer()
    )
    result.onSuccess { AppLogger.debug(scope, it.toString()) }
    result.onFailure { AppLogger.error(scope, "Error creating post: ${it.message}") }
}
