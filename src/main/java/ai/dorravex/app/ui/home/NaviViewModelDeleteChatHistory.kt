package ai.dorravex.app.ui.home

import api.BaseResponse
import ai.dorravex.app.utils.AppLogger
import kotlinx.coroutines.CoroutineScope

/**
 * The outcome is only logged or reported. Nothing is returned or thrown, so callers cannot tell
 * whether the deletion succeeded.
 */
internal suspend fun NaviViewModel.deleteChatHistory(scope: CoroutineScope, chatListId: String) {
    val result = apiClient.delete<BaseResponse>(
        "https://api.service.example/chat/list/$chatListId",
        responseType = BaseResponse.serializer()
    )
    result.onSuccess { post ->
        AppLogger.log(scope, "$post")
    }
    result.onFailure { error ->
        AppLogger.logError(
            "Error creating post: ", error.message, scope
        )
    }
}
