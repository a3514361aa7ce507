/*
 * Sends a DELETE for the chat list entry with the given id and only logs the outcome; the view
 * model's data is untouched and the caller gets no result.
 */
package app.ui.home

import api.BaseResponse
import kotlinx.coroutines.CoroutineScope
import ai.dorravex.app.utils.AppLogger

suspend fun loadChatList(scope: CoroutineScope, viewModel: ChatViewModel, id: String) {
    // The id is appended to the path as given, with no encoding.
    val url = (
        "https://api.service.example/app/chat/list/" +
        id
    )
    val response = viewModel.apiClient.delete(url, BaseResponse.serializer())
    response.onSuccess { result ->
        AppLogger.debug(
            scope,
            result.toString()
        )
    }
    response.onFailure { error ->
        AppLogger.error(
            scope,
            "Error creating post: " + error.message
        )
    }
}
