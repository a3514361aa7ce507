/*
 * Loads chat history for HomeViewModel and rebuilds the whole message list from it.
 * historyChatFlow posts a request built from lastTimeWindow and walks the returned records in
 * reverse order. Each record becomes a question row, or an answer row followed by reference,
 * footer and recommendation rows. Answers reuse state from the latest question seen before them. A
 * final answer with answerStatus 1 is stored in the pending fields and passed to reconnectChat.
 * The built list replaces messages only on success; a failure is just logged.
 */
package ai.dorravex.app.ui.home

import app.ui.home.HomeViewModel
import api.DataResponse
import ai.dorravex.app.utils.AppLogger
import app.helpers.AppUtils
import app.ui.home.AnswerItem
import app.ui.home.FileItem
import app.ui.home.Footer
import app.ui.home.GetHistoryParams
import app.ui.home.GetHistoryParams as ChatGetRequest
import app.ui.home.HistoryRecord as ChatMessage
import app.ui.home.ListItem
import app.ui.home.QuestionItem
import app.ui.home.RecommendHeaderItem as SectionHeaderItem
import app.ui.home.RefsItem as RefItem
import app.ui.home.RefsItemHeader as DividerItem
import app.util.ReferenceTypes
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.builtins.ListSerializer

suspend fun HomeViewModel.historyChatFlow(scope: CoroutineScope) {
    val requestBody = GetHistoryParams(lastTimeWindow, 50)
    val result = apiClient.post(
        "https://api.app.example/cn/chat/get",
        requestBody,
        bodySerializer = ChatGetRequest.serializer(),
        responseType = DataResponse.serializer(ListSerializer(ChatMessage.serializer()))
    )

    result.onSuccess { response ->
        val list = ArrayList<ListItem>()
        // In this reversed order, the three last* variables carry the most recent question record
        // to every answer after it. An answer with no earlier question gets an empty question
        // text, msg type 1 and no files.
        val data = response.data.reversed()
        var lastQuestion: String? = null
        var lastMsgId = 1
        var lastRefList: List<FileItem> = emptyList()
        for (chatMessage in data) {
            if (chatMessage.sendTp == 1) {
                lastQuestion = chatMessage.content ?: ""
                lastMsgId = chatMessage.msgTp
                lastRefList = chatMessage.files ?: emptyList()
                list.add(QuestionItem(lastQuestion, lastRefList, chatMessage.msgTp))
            } else {
                // 仅当 refState 为空或为 1 时解析引用
                val hasRef = chatMessage.agent == null || chatMessage.agent == 1
                val originalContent = AppUtils.extractCitationIndices(chatMessage.content ?: "")
                var refList: List<RefItem> = emptyList()
                if (chatMessage.reference != null) {
                    val elements = if (hasRef) chatMessage.reference else null
                    if (elements != null && elements.length > 0) {
                        val decoded = apiClient.jsonCodec.decodeFromString(ListSerializer(RefItem.serializer()), elements)
                        if (decoded.isNotEmpty()) {
                            // Citation indices from the raw content drive processRefsItems. Items
                            // whose type ReferenceTypes does not know are dropped, and the rest
                            // are renumbered from 1 before refSorter reorders them. For example,
                            // three decoded items with one unknown type leave two items with
                            // newIndex 1 and 2.
                            val sortedRefList = processRefsItems(decoded, originalContent)
                            refList = sortedRefList
                                .filter { ReferenceTypes.of(it.type) != null }
                                .mapIndexed { i, item -> item.copy(answerId = chatMessage.chatId, newIndex = i + 1) }
                                .sortedWith(refSorter)
                        }
                    }
                }
                val updatedContent = if (hasRef) AppUtils.replaceCitations(chatMessage.content ?: "", chatMessage.chatId, refList) else chatMessage.content
                val mediaCount = if (hasRef) HomeViewModel.countCitations(chatMessage.content ?: "") else 0
                val refPair = HomeViewModel.groupReferences(refList)
                val chatItem = AnswerItem(updatedContent, chatMessage.chatId, 1, mediaCount, refPair.refsItemCount, 4, chatMessage.agent)
                list.add(chatItem)
                // Only the final record can take this branch. It restores the last question, type
                // and files as pending, sets item state 0 and phase 1, sets aiState to 0 and calls
                // reconnectChat. It skips reference and recommendation rows.
                if (chatMessage == data.last() && chatMessage.answerStatus != null && chatMessage.answerStatus == 1) {
                    pendingQuestion = lastQuestion ?: ""
                    pendingAgentType = lastMsgId
                    pendingFiles = lastRefList
                    chatId = chatMessage.chatId
                    fastGptChatId = chatMessage.fastGptChatId
                    chatItem.state = 0
                    chatItem.statusPhase = 1
                    aiState.postValue(0)
                    reconnectChat(chatMessage.chatId, chatMessage.fastGptChatId ?: "", chatMessage.content ?: "")
                    if (hasRef) {
                        list.add(Footer(lastQuestion ?: "", chatMessage.chatId, chatMessage.content, false, msgTp = lastMsgId, files = lastRefList))
                    }
                } else {
                    if (refList.isNotEmpty()) {
                        list.add(DividerItem())
                        list.addAll(refPair.items)
                    }
                    if (hasRef) {
                        list.add(Footer(lastQuestion ?: "", chatMessage.chatId, chatMessage.content, true, chatMessage.userLike, lastMsgId, lastRefList))
                    }
                    val tags = chatMessage.recommendDetails
                    if (tags != null) {
                        list.add(SectionHeaderItem())
                        // Each recommendation tag records the question it follows.
                        tags.forEachIndexed { _, tag -> tag.question = lastQuestion ?: "" }
                        list.addAll(tags)
                    }
                }
            }
        }
        messages.value = list
        AppLogger.log(scope, response.toString())
    }

    result.onFailure { e ->
        AppLogger.log(scope, "Error creating post: " + e.message)
    }
}
