/*
 * Asks the chat service for the current chat's records and, when the first record's answer status
 * is 2, 3 or 4, tells the listener to finish the chat locally and drop its item. It runs only when
 * AppConfig.isFeatureEnabled() is true. A failed request, empty or unsuccessful data, or any other
 * status falls through to a warning and changes nothing. Exceptions thrown by the request or the
 * listener are caught and logged as warnings.
 */
package ai.dorravex.app.ui.home

import app.ui.home.HomeViewModel
import api.DataResponse
import ai.dorravex.app.utils.AppConfig
import ai.dorravex.app.utils.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.builtins.ListSerializer

internal suspend fun HomeViewModel.checkChatStatus(scope: CoroutineScope, listener: ChatReconnectListener) {
    try {
        if (AppConfig.isFeatureEnabled()) {
            val response = apiClient.post(
                "https://api.chatservice.example/medseekcn/chat/get",
                body = ChatGetRequest(chatId, 1, null, 12),
                bodySerializer = ChatGetRequest.serializer(),
                responseType = DataResponse.serializer(ListSerializer(ChatMessage.serializer()))
            )

            // A failed Result skips this block and reaches the warning below, the same as a "not
            // done" status.
            response.onSuccess { res ->
                if (res.isSuccess() && res.data.isNotEmpty()) {
                    // Only the first record in the returned list is inspected, and the rest are
                    // ignored.
                    res.data.firstOrNull()?.let { msg ->
                        val status = msg.answerStatus
                        val serverChatId = msg.messageId
                        AppLogger.debug(
                            scope,
                            "HomeViewModel",
                            "Status check result: answerStatus=$status, chatId=$serverChatId"
                        )

                        // Statuses 2, 3 and 4 all end the chat here. Any other value, such as 1,
                        // leaves the chat waiting.
                        if (status == 2 || status == 3 || status == 4) {
                            AppLogger.warn(
                                scope,
                                "HomeViewModel",
                                "Server confirmed status is DONE. Finishing chat locally."
                            )
                            // Ends the chat as unsuccessful, with no payload, and asks for the
                            // item to be removed.
                            listener.finish(null, isSuccessful = false, removeItem = true)
                            // The enclosing lambdas are inline, so this returns from
                            // checkChatStatus itself and skips the warning below.
                            return
                        }
                    }
                }
            }

            AppLogger.warn(
                scope,
                "HomeViewModel",
                "Server status is NOT done or check failed. Leaving state as is (might reconnect via stalled check)."
            )
        }
    } catch (e: Exception) {
        AppLogger.warn(scope, "HomeViewModel", "Failed to check chat status: ${e.message}")
    }
}
