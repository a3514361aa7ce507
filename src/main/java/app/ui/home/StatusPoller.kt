/*
 * While the scope is active, loops every 300 ms; when `aiState` is 0, it reads the chat stream
 * registered under `lastTimeWindow`. From that stream it posts an `AnswerItem` to `progressState`
 * with the partial text, message id, citation count, a status phase and the deep-research stage.
 * If no stream is registered, or it has no answer builder, nothing is posted for that tick.
 */
package app.ui.home

import app.net.sse.ChatStreamRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * 状态轮询器：aiState 为 0 时每 300 毫秒推送一次流式回答的进度
 */
class StatusPoller(private val scope: CoroutineScope, private val viewModel: HomeViewModel) {
    suspend fun poll() {
        // The loop stops only when the scope is cancelled; `delay` is also cancellable, so
        // cancellation ends it within one tick.
        while (scope.isActive) {
            if (viewModel.aiState.value == 0) {
                val stream = ChatStreamRegistry.streams
                val streamId = ChatStreamRegistry.obtain(viewModel.lastTimeWindow.toString())
                val displayAnswer = streamId?.answerBuilder?.toString()
                val answer = ChatStreamRegistry.obtain(viewModel.lastTimeWindow.toString())?.getAnswer() ?: ""
                val duration = if (viewModel.streamStartTime > 0) System.currentTimeMillis() - viewModel.streamStartTime else 0L
                if (displayAnswer != null) {
                    val citationCount = HomeViewModel.countCitations(answer)
                    // Blank text at 1500 ms gives phase 1, blank text at 2500 ms gives 2, and any
                    // text gives 3. An unset start time makes the duration 0, so blank text gives
                    // 1.
                    val statusPhase = if (displayAnswer.isBlank()) if (duration < 2000L) 1 else 2 else 3
                    val deepResearchStage = ChatStreamRegistry.obtain(viewModel.lastTimeWindow.toString())?.stageId
                    // `postValue` allows this to run off the main thread; a missing message id
                    // becomes an empty string and a missing stage becomes 0.
                    viewModel.progressState.postValue(AnswerItem(displayAnswer, ChatStreamRegistry.obtain(viewModel.lastTimeWindow.toString())?.messageId ?: "", 0, citationCount, 0, statusPhase, deepResearchStage = deepResearchStage ?: 0))
                }
            }
            delay(300L)
        }
    }
}
