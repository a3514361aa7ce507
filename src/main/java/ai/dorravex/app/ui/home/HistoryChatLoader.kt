package ai.dorravex.app.ui.home

import app.ui.home.HomeViewModel
import api.DataResponse
import ai.dorravex.app.utils.AppLogger
import ai.dorravex.app.utils.RefTextUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.builtins.ListSerializer

suspend fun HomeViewModel.historyChatFlow(scope: CoroutineScope) {
    val requestBody = ChatGetRequest(chatId, 50)
    val result = apiClient.post(
        "https://api.app.example/cn/chat/get",
        requestBody,
        bodySerializer = ChatGetRequest.serializer(),
        responseType = DataResponse.serializer(ListSerializer(ChatMessage.serializer()))
    )

    result.onSuccess { response ->
        val list = ArrayList<Any>()
        // Reversed so each user message (role 1) comes before its replies and sets lastQuestion,
        // lastMsgId and lastRefList for them.
        val data = response.data.reversed()
        var lastQuestion: String? = null
        // Replies with no preceding user message fall back to index 1.
        var lastMsgId = 1
        var lastRefList: List<RefItem> = emptyList()
        for (chatMessage in data) {
            if (chatMessage.role == 1) {
                lastQuestion = chatMessage.content ?: ""
                lastMsgId = chatMessage.index
                lastRefList = chatMessage.refs ?: emptyList()
                list.add(UserMessageItem(lastQuestion, lastRefList, chatMessage.index))
            } else {
                // 仅当 refState 为空或为 1 时解析引用
                val hasRef = chatMessage.refState == null || chatMessage.refState == 1
                val originalContent = RefTextUtils.extractRefIds(chatMessage.content ?: "")
                var refList: List<RefItem> = emptyList()
                if (chatMessage.refsJson != null) {
                    // refsJson is decoded only when hasRef, so refList otherwise stays empty.
                    val elements = if (hasRef) chatMessage.refsJson else null
                    if (elements != null && elements.length > 0) {
                        val decoded = apiClient.jsonCodec.decodeFromString(ListSerializer(RefItem.serializer()), elements)
                        if (decoded.isNotEmpty()) {
                            val sortedRefList = HomeViewModel.sortRefsByContent(decoded, originalContent)
                            refList = sortedRefList
                                .filter { it.type in showRefList }
                                .mapIndexed { i, item -> item.copy(messageId = chatMessage.id, index = i + 1) }
                                .sortedWith(refSorter)
                        }
                    }
                }
                val updatedContent = if (hasRef) RefTextUtils.formatRefs(chatMessage.content ?: "", chatMessage.id, refList) else chatMessage.content
                // Media is counted only when refs are shown.
                val mediaCount = if (hasRef) HomeViewModel.countMedia(chatMessage.content ?: "") else 0
                val refPair = HomeViewModel.buildRefItems(refList)
                val chatItem = ChatMessageItem(updatedContent, chatMessage.id, 1, mediaCount, refPair.refInfo, 4, chatMessage.refState)
                list.add(chatItem)
                // A final message with status 1 is still in progress. It restores the stop and dis
                // fields, switches to the loading view, and adds no refs, divider or tags.
                if (chatMessage == data.last() && chatMessage.status != null && chatMessage.status == 1) {
                    stopSessionId = lastQuestion ?: ""
                    stopMsgId = lastMsgId
                    stopRefList = lastRefList
                    disMsgId = chatMessage.id
                    disQuestion = chatMessage.question
                    chatItem.loadingState = 0
                    chatItem.viewType = 1
                    btnShowState.postValue(0)
                    updateMessageItemTask(chatMessage.id, chatMessage.question ?: "", chatMessage.content ?: "")
                    if (hasRef) {
                        list.add(ChatDialogState(lastQuestion ?: "", chatMessage.id, chatMessage.content, false, index = lastMsgId, refs = lastRefList))
                    }
                } else {
                    if (refList.isNotEmpty()) {
                        list.add(DividerItem())
                        list.addAll(refPair.items)
                    }
                    if (hasRef) {
                        list.add(ChatDialogState(lastQuestion ?: "", chatMessage.id, chatMessage.content, true, chatMessage.feedback, lastMsgId, lastRefList))
                    }
                    val tags = chatMessage.recommends
                    if (tags != null) {
                        list.add(SectionHeaderItem())
                        // Each recommendation tag carries the question that preceded this reply.
                        tags.forEachIndexed { _, tag -> tag.question = lastQuestion ?: "" }
                        list.addAll(tags)
                    }
                }
            }
        }
        // The built list replaces messageList in one assignment. On failure the list is left
        // unchanged and the error is only logged.
        messageList.value = list
        AppLogger.log(scope, response.toString())
    }

    result.onFailure { e ->
        AppLogger.log(scope, "Error creating post: " + e.message)
    }
}
