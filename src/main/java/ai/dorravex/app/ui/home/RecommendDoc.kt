/*
 * Sends a question id and content to the chat service's recommendDoc endpoint and only logs the
 * outcome. A success is logged at info level, and a failure is reported with the error message. No
 * view model state is read or changed apart from using apiClient.
 */
package ai.dorravex.app.ui.home

import app.ui.home.HomeViewModel
import app.ui.home.RecommendDocParams
import api.BaseResponse
import ai.dorravex.app.utils.AppLogger
import kotlinx.coroutines.CoroutineScope

internal suspend fun HomeViewModel.recommendDoc(scope: CoroutineScope, questionId: Int, content: String) {
    // questionId is sent as the request's chatMsgId.
    val response = apiClient.post(
        "https://api.chatservice.example/medseekcn/chat/recommendDoc",
        body = RecommendDocParams(chatMsgId = questionId, content = content),
        bodySerializer = RecommendDocParams.serializer(),
        responseType = BaseResponse.serializer()
    )
    response.onSuccess { result ->
        AppLogger.info(scope, "recommendDoc success: $result")
    }.onFailure { error ->
        AppLogger.report("recommendDoc error: ", error.message, scope)
    }
}
