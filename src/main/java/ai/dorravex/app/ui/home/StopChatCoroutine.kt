/*
 * Posts a stop request for one chat to the server, logs the reply or reports the error, waits 100
 * ms, then pushes a finished ChatState into chatStateLiveData. The class is itself a suspend
 * function on a CoroutineScope, so it can be launched as a coroutine body. A failed post is
 * reported, not thrown, so the final state update runs after either outcome.
 */
package ai.dorravex.app.ui.home

import app.ui.home.HomeViewModel
import api.BaseResponse
import ai.dorravex.app.utils.AppConfig
import ai.dorravex.app.utils.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class StopChatCoroutine(
    private val viewModel: HomeViewModel,
    private val chatId: String,
    val content: String,
    private val agent: Int?
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        viewModel.apply {
            val url = "https://api.service.example/medseekcn/chat/stop"
            // Only the visible content goes with the stop: thinkContent is sent empty and
            // attachment null.
            apiClient.post<BaseResponse, ChatStopRequest>(
                url,
                ChatStopRequest(
                    chatId = chatId,
                    content = content,
                    thinkContent = "",
                    attachment = null,
                    appId = AppConfig.appId(),
                    userId = userId, agent = agent
                ),
                ChatStopRequest.serializer(),
                BaseResponse.serializer()
            ).onSuccess { r ->
                AppLogger.log(coroutineScope, r.toString())
            }.onFailure { e ->
                AppLogger.report("Error creating post: ", e.message, coroutineScope)

            }

            // Give the server a moment before marking the chat as finished
            delay(100)
            // The constructor's agent goes to the server, but this state takes currentAgent,
            // currentSessionId and currentItems as the view model holds them at this moment.
            chatStateLiveData.i(
                ChatState(
                    sessionId = currentSessionId, chatId = chatId,
                    content = content, done = true,
                    agent = currentAgent,
                    similars = currentItems
                )
            )
        }
    }
}
