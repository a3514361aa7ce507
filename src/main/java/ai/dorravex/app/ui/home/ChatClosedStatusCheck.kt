/*
 * Asks the server for the state of viewModel.chatId. If the first returned message shows a
 * finished answer, it closes the chat through the listener as a final, non-stop close. A disabled
 * chat feature, a failed request, an unsuccessful or empty response, or an unfinished status all
 * leave the state as it is. Exceptions are caught and only logged.
 */
package ai.dorravex.app.ui.home

import app.ui.home.HomeViewModel
import api.DataResponse
import ai.dorravex.app.utils.AppConfig
import ai.dorravex.app.utils.AppLogger
import kotlinx.coroutines.CoroutineScope

internal class ChatClosedStatusCheck(
    private val viewModel: HomeViewModel,
    private val listener: ChatListener,
) {
    suspend fun check(scope: CoroutineScope) {
        try {
            // When chat is disabled, this returns before any request or log.
            if (!AppConfig.isChatEnabled()) return
            val request = ChatGetRequest(
                chatId = viewModel.chatId,
                regenerate = 1
            )
            
            val result = viewModel.apiClient.post(
                url = "https://api.example/medseekcn/chat/get",
                body = request,
                bodySerializer = ChatGetRequest.serializer(),
                responseType = DataResponse.serializer(kotlinx.serialization.builtins.ListSerializer(ChatMessage.serializer()))
            )
            
            result.onSuccess { response ->
                val success = response.isSuccess()
                val list = response.data
                if (success && list.isNotEmpty()) {
                     val chatList = list
                     // Only the first message counts: if the first item has answerStatus 1, the
                     // chat is treated as not done, even if a later item has status 2.
                     val message = chatList.firstOrNull()
                     if (message != null) {
                         val status = message.answerStatus
                         val id = message.chatId
                         
                         AppLogger.info(scope, "HomeViewModel", "Status check result: answerStatus=$status, chatId=$id")
                         
                         // Status 2, 3 or 4 means the server has finished the answer
                         if (status == 2 || status == 3 || status == 4) {
                              AppLogger.debug(scope, "HomeViewModel", "Server confirmed status is DONE. Finishing chat locally.")
                              listener.close(null, isStop = false, isFinal = true)
                              // The onSuccess lambda must be inline for this to compile, so this
                              // return leaves check() itself and skips the "not done" log below.
                              return
                         }
                     }
                }
            }
            AppLogger.debug(scope, "HomeViewModel", "Server status is NOT done or check failed. Leaving state as is (might reconnect via stalled check).")
        } catch (e: Exception) {
            AppLogger.debug(scope, "HomeViewModel", "Failed to check chat status: ${e.message}")
        }
    }
}
