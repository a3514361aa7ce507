package app.ui.home

import api.BaseResponse
import kotlinx.coroutines.CoroutineScope
import text.TextUtils2
import util.AppLog

/**
 * Sends a DELETE for the given id. The outcome is only logged and nothing is returned.
 */
suspend fun loadChatList(scope: CoroutineScope, viewModel: ChatViewModel, id: String) {
    val url = TextUtils2.concat(
        "https://api.service.example/app/chat/list/",
        id
    )
    val response = viewModel.api.delete(url, BaseResponse.serializer())
    response.onSuccess { result ->
        AppLog.debug(
            scope,
            result.toString()
        )
    }
    response.onFailure { error ->
        AppLog.error(
            scope,
            "Error creating post: " + error.message
        )
    }
}
