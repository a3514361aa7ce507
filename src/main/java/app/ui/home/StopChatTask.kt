/*
 * Tells the server to stop a chat by posting StopChatParams built from the chat id, question,
 * device id, the view model's last time window and the agent type, with empty think content and no
 * reference. The result is only logged, so a failed request does not halt the rest. After 100 ms
 * it either posts a ChatStoppedEvent when there is think content, or sets pendingState to a Footer
 * built from the view model's pending fields.
 */
package app.ui.home

import api.BaseResponse
import app.helpers.AppUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import ai.dorravex.app.utils.AppLogger
import org.greenrobot.eventbus.EventBus

suspend fun CoroutineScope.stopChatTask(
    viewModel: HomeViewModel,
    chatId: String,
    question: String,
    agentType: Int?,
    hasThinkContent: Boolean
) {
    val result = viewModel.apiClient.post(
        "https://api.chat-service.example/chat/stop",
        StopChatParams(
            chatId = chatId,
            content = question,
            thinkContent = "",
            referenceContent = null,
            appId = AppUtils.getDeviceUuid(),
            timeWindow = viewModel.lastTimeWindow,
            agent = agentType,
        ), StopChatParams.serializer(), BaseResponse.serializer()
    )
    result.onSuccess { response ->
        AppLogger.info(this, "$response")
    }

    result.onFailure { error ->
        AppLogger.error(this, "Error creating post: ${error.message}")
    }

    delay(100)

    if (hasThinkContent) {
        EventBus.getDefault().post(ChatStoppedEvent())
    } else {
        viewModel.pendingState.setValue(
            Footer(
                viewModel.pendingQuestion,
                chatId,
                question,
                true,
                msgTp = viewModel.pendingAgentType,
                files = viewModel.pendingFiles
            )
        )
    }
}
