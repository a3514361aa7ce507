package ai.dorravex.app.ui.home

import ai.dorravex.app.net.ChatListResponse
import ai.dorravex.app.utils.AppLogger
import kotlinx.coroutines.CoroutineScope

/**
 * The result is only logged; failures are reported and not rethrown, so callers get no outcome.
 */
internal suspend fun HomeViewModel.recommendDoc(scope: CoroutineScope, questionId: Int, content: String) {
    val response = apiClient.postRecommend(
        "https://api.chatservice.example/medseekcn/chat/recommendDoc",
        request = RecommendDocRequest(questionId, content),
        requestSerializer = RecommendDocRequest.serializer(),
        responseSerializer = ChatListResponse.serializer()
    )
    response.onSuccess { result ->
        AppLogger.info(scope, "recommendDoc success: $result")
    }.onFailure { error ->
        AppLogger.report("recommendDoc error: ", error.message, scope)
    }
}
