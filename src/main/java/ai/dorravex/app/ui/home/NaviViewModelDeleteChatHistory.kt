/*
 * Deletes one chat list entry by id through apiClient and only logs the outcome; no view model
 * state such as chatHistory changes here.
 */
package ai.dorravex.app.ui.home

import ai.dorravex.app.ErrorReporter
import ai.dorravex.app.net.ChatListResponse
import ai.dorravex.app.utils.AppLogger
import kotlinx.coroutines.CoroutineScope

internal suspend fun NaviViewModel.deleteChatHistory(scope: CoroutineScope, chatListId: String) {
    val result = apiClient.delete<ChatListResponse>(
        "https://api.service.example/chat/list/$chatListId",
        serializer = ChatListResponse.serializer()
    )
    // Both outcomes are logged rather than thrown, so the caller never sees an error.
    result.onSuccess { post ->
        AppLogger.log(scope, "$post")
    }
    result.onFailure { error ->
        ErrorReporter.logError(
            "Error creating post: ", error.message, scope
        )
    }
}
