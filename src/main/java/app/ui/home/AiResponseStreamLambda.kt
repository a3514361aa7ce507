/*
 * Finishes a streamed AI answer: it takes the accumulated text, fetches references if needed,
 * rewrites citations and publishes the result to progressState, relatedState, pendingState and
 * aiState in that order. The request context is data, or pendingRequest when data is null. Short
 * delays separate the updates. On the detail path it posts a Footer and waits for
 * FetchAndMergeLambda to finish before it sets aiState to 1.
 */
package app.ui.home

import ai.dorravex.app.R
import app.dialog.AppNoticeManager
import app.helpers.AppUtils
import ai.dorravex.app.utils.AppLogger
import app.net.sse.AiAnswerData
import app.net.sse.ChatStreamRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * 处理 AI 回答流
 */
internal suspend fun HomeViewModel.aiResponseStream(it: CoroutineScope, data: AiAnswerData?) {
    cancelStream()
    val req = data ?: pendingRequest
    // 若引用为空且有请求上下文，自动拉一次 references
    if (references.isEmpty() && req != null) {
        val dtype = req.deepResearch
        val agent = req.agent
        // References are skipped when agent is set, is not 1 and deepResearch is not 2, or when
        // deepResearch is 1; for example, agent 3 with deepResearch 0 skips the fetch, and a null
        // agent with deepResearch 0 runs it.
        if (!((agent != null && agent != 1 && dtype != 2) || dtype == 1)) {
            getReferences(req, 0L)
        }
    }
    // 获取内容
    val contentChat = ChatStreamRegistry.obtain(lastTimeWindow.toString()).getAnswer()
    // Citations are processed when data or its agent is null, or when agent is 1 or deepResearch
    // is 2; with agent 2 and deepResearch 0 the text passes through unchanged and count is 0.
    val refsOnly = if (data?.agent != null) data.agent == 1 || data.deepResearch == 2 else true
    val citations = AppUtils.extractCitationIndices(contentChat)
    val processed = if (refsOnly) processRefsItems(references, citations) else emptyList()
    // Falls back to chatId, then to an empty string when both are null.
    val answerId = (data?.answerId?.toString() ?: chatId).orEmpty()
    val cleaned = if (refsOnly) AppUtils.replaceCitations(contentChat, answerId, processed) else contentChat
    val count = if (refsOnly) HomeViewModel.countCitations(contentChat) else 0
    val grouped = HomeViewModel.groupReferences(processed)
    AppLogger.d(it, "SSE DONE 展示的数据：$cleaned")

    // Ensure final text stays in progressState for display
    val initialDisplay =
        AnswerItem(cleaned, answerId, 1, count, grouped.refsItemCount, 4, data?.agent)

    // 若为深研，更新深研阶段与阶段1文案
    var req2 = req
    val dtype = req2?.deepResearch ?: 0
    if (dtype == 1) {
        initialDisplay.deepResearch = 1
        initialDisplay.isDeepResearch = req2?.deepResearchStage == 1
        if (initialDisplay.isDeepResearch) {
            toastState.setValue(Pair(R.string.home_loginTitle, ""))
        }
        if (req2?.deepResearchStage == 99 && req2.deepResearchStatus == 4) {
            initialDisplay.showAgent = true
            if (AppUtils.isLoggedIn()) {
                AppNoticeManager.scope.launch {
                    AppNoticeManager.fetchNotices()
                }
            }
            val done = HomeViewModel.fetchContentById(this, req2.answerId)
            // Carriage returns and newlines are removed; a blank result leaves userText null.
            initialDisplay.userText = done?.replace("\r", "")?.replace("\n", "")?.trim()?.takeIf { it.isNotBlank() }
        }
    }
    progressState.setValue(initialDisplay)

    delay(100)

    // 展示引用列表
    if (processed.isNotEmpty()) {
        val list = mutableListOf<Any>()
        list.add(RefsItemHeader())
        list.addAll(grouped.items)
        relatedState.setValue(list)
    }
    delay(500)

    val needReq = data?.deepResearch == 2
    // The detail fetch runs for refsOnly with deepResearch 0, or for deepResearch 2; deepResearch
    // 1 only posts DeepResearchDoneEvent, and a null data takes neither path.
    val shouldFetchDetail2 = ((refsOnly && data?.deepResearch == 0) || needReq)
    if (!shouldFetchDetail2) {
        if (data?.deepResearch == 1) EventBus.getDefault().post(DeepResearchDoneEvent())
    } else {
        // 立即放出“我的提问”与 AI 末条气泡（不等合并）
        pendingState.postValue(
            Footer(
                question = pendingQuestion,
                answerId = (data?.answerId?.toString() ?: chatId).orEmpty(),
                content = ChatStreamRegistry.obtain(lastTimeWindow.toString()).getAnswer(),
                done = true,
                msgTp = pendingAgentType,
                files = pendingFiles,
            ),
        )
        // 启动详情合并
        val capturedQid2 = data.questionId
        val capturedAid2 = data.answerId
        // coroutineScope suspends until the merge and its children complete; the flag passed is
        // true unless deepResearch is 2.
        coroutineScope {
            FetchAndMergeLambda(this@aiResponseStream, capturedAid2, !needReq, capturedQid2)(this)
        }
        delay(300)
    }
    aiState.value = 1
}
