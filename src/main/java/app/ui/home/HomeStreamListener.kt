/*
 * Receives streamed chat-answer chunks for one request and drives HomeViewModel from them. Each
 * call is dropped unless requestId still equals viewModel.lastTimeWindow, so starting a newer
 * request silences older listeners. A call updates the chat ids and pending data, and can post the
 * accumulated answer text as a progress item. On the first chunk it may launch a document
 * recommendation and a delayed DelayCoroutine. On done it schedules aiResponseStream after one
 * second. chatJob and clearJob are shared view-model jobs that are cancelled and replaced, so only
 * the latest scheduled one runs.
 */
package app.ui.home

import ai.dorravex.app.ui.home.recommendDoc
import app.helpers.AppUtils
import ai.dorravex.app.utils.AppLogger
import app.net.sse.AiAnswerData
import app.net.sse.ChatStreamRegistry
import app.net.sse.ChatStreamListener
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HomeStreamListener(
    val requestId: Long,
    val viewModel: HomeViewModel,
    private val saveHistory: Boolean
) :
    ChatStreamListener {
    override fun onDataReceived(data: AiAnswerData?, beginText: Boolean, done: Boolean) {
        // 检查数据是否属于当前请求
        if (requestId != viewModel.lastTimeWindow) {
            return
        }
        val now = System.currentTimeMillis()
        // Logs only at stream boundaries, or after a gap of more than one second since the last
        // content. Chunks arriving 200 ms apart log nothing.
        if ((now-viewModel.streamEndTime)>1000L || beginText || done) {
            AppLogger.debug(this, "HomeViewModel", "onDataReceived at $now. Diff: ${now - viewModel.streamEndTime}ms. isFirstChar=$beginText, done=$done, content=${data?.plusContent?.length ?: 0}")
        }
        // streamEndTime advances only on boundaries or on chunks with non-empty plusContent, so
        // chunks without content do not shorten the gap measured above.
        if (beginText || done||!data?.plusContent.isNullOrEmpty()) {
            viewModel.streamEndTime = now
        }
        data?.let {
            // answerId is compared in its string form, and the id is written only when it changes.
            if (viewModel.chatId != (it.answerId).toString()) {
                viewModel.chatId = (it.answerId).toString()
            }
            if (viewModel.fastGptChatId!=it.gptChatId){
                viewModel.fastGptChatId=it.gptChatId
            }
            viewModel.pendingRequest = it
        }


        if (saveHistory && !beginText && !done) {
            // The text comes from the registry stream keyed by lastTimeWindow as a string, not
            // from this chunk. The progress item therefore carries the registry's accumulated text
            // rather than just the newest piece.
            val stream = ChatStreamRegistry.obtain(viewModel.lastTimeWindow.toString())
            // 获取 stageId
            val stageId = stream?.stageId
            val fullText = stream?.answerBuilder?.toString()
                if (!fullText.isNullOrEmpty()) {
                    // Citations are counted again over the full text on every intermediate chunk.
                    val count  = HomeViewModel.countCitations(fullText)
                    val localAnswer = AnswerItem(
                        fullText,
                         stream?.getMessageId() ?: "",
                        0,
                        count,
                        0,
                        statusPhase=3,
                       deepResearchStage=stageId ?: 0
                    )
                    viewModel.progressState.postValue(localAnswer)
                }
        }
        // 首包时：agent 为空或为 1、或深度研究为 2，且不是深度研究 1 时拉取文献
        val shouldRecommend =
            beginText &&
            (data?.agent == null || data?.agent == 1 || data?.deepResearch == 2) &&
            data?.deepResearch != 1

        // For example, agent=1 with deepResearch=2 qualifies, but the branch below then skips
        // recommendDoc and only schedules DelayCoroutine.
        if (shouldRecommend) {
            val agent = data?.agent
            val deepResearch = data?.deepResearch
            AppLogger.debug(this, "onDataReceived", "isFirstChar 拉取文献: agent=$agent, deepResearch=$deepResearch")
            if (data != null) {
                // Fetching recommendations also requires a logged-in user, and it uses the
                // question stored in pendingQuestion when this chunk arrives.
                if (data.deepResearch != 2) {
                    val messageId = data.answerId
                    val question = viewModel.pendingQuestion
                    if (AppUtils.isLoggedIn()) {
                        viewModel.viewModelScope.launch {
                            viewModel.recommendDoc(
                                this,
                                messageId,
                                question
                            )
                        }
                    }
                }
                // Cancelling before relaunching keeps at most one pending DelayCoroutine. A done
                // packet arriving within its 2-second delay cancels it below.
                viewModel.chatJob?.cancel()
                viewModel.chatJob = viewModel.viewModelScope.launch {
                    delay(2000)
                    DelayCoroutine(viewModel, data).run()
                }
            }
        } else if (beginText) {
            // First chunks that do not qualify are logged as warnings so the skipped fetch is
            // visible.
            val agent = data?.agent
            val deepResearch = data?.deepResearch
            AppLogger.warn(this, "onDataReceived", "isFirstChar 但未拉取文献: agent=$agent, deepResearch=$deepResearch")
        }
        
        if (done) {
            viewModel.chatJob?.cancel()
            viewModel.chatJob=null
            // 无数据的结束包在上次结束后 1 秒内直接忽略
            if (data == null && !beginText) {
                // pendingTimestamp holds the time of the last accepted done. If the last done was
                // at 10000 and now is 10400, the difference is 400 and the call returns. chatJob
                // has already been cancelled by then.
                val timeSinceLastDone = now - viewModel.pendingTimestamp
                if (timeSinceLastDone in 0..999) return
            }
            
            viewModel.pendingTimestamp = now
            AppLogger.info(this, "SSE------DONE")
            viewModel.clearJob?.cancel()
            // The one-second delay combined with cancel-and-relaunch merges repeated done packets,
            // so only the last one within a second reaches aiResponseStream.
            viewModel.clearJob = viewModel.viewModelScope.launch {
                delay(1000)
                viewModel.aiResponseStream(this, data)
            }
        }

    }

}
