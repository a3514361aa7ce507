/*
 * Rebuilds the home screen after a reconnect from the given ChatData, or from the view model's
 * fallback chat. It prepares state and may replay the chat. It then posts the message item, posts
 * the reference list after 100 ms and, for finished chats, posts the dialog state after a further
 * 500 ms. It always ends with finishChat. Whether references, a reference count and the dialog are
 * produced depends on data's status being null or 1.
 */
package ai.dorravex.app.ui.home

import app.ui.home.HomeViewModel
import ai.dorravex.app.utils.AppConfig
import h.ChatData
import h.ChatRegistry
import kotlinx.coroutines.delay

internal class ReconnectDataHandler(
    private val viewModel: HomeViewModel,
    private val data: ChatData?,
) {
    suspend fun handle() {
        viewModel.prepareChatState()
        val chat = data ?: viewModel.fallbackChat
        if (viewModel.refItems.isEmpty() && chat != null) {
            // This check uses the fallback chat's status when data is null. isDone below looks
            // only at data, and counts a null data as done.
            val done = chat.status == null || chat.status == 1
            if (done) {
                viewModel.processChatData(chat, 0L)
            }
        }
        val session = ChatRegistry.find(viewModel.chatId.toString())
        val displayText = session?.text().orEmpty()
        // A missing status counts the same as status 1
        val isDone = data?.status.let { it == null || it == 1 }
        val mergedRefs = AppConfig.parseRefs(displayText)
        val filteredRefs = if (isDone) {
            HomeViewModel.mergeRefs(viewModel.refItems, mergedRefs)
                .filter { ref -> viewModel.allowedKeys.contains(ref.key) }
                .sortedWith(viewModel.refComparator)
        } else {
            emptyList()
        }
        val chatId = data?.id?.toString() ?: viewModel.lastChatId.orEmpty()
        val content = if (isDone) {
            AppConfig.buildRefsText(displayText, chatId, filteredRefs)
        } else {
            displayText
        }
        val refCount = if (isDone) {
            HomeViewModel.extractCount(displayText)
        } else {
            0
        }
        val refsResult = HomeViewModel.buildRefsResult(filteredRefs)
        viewModel.messageLiveData.value = ChatMessageItem(
            content = content,
            id = chatId,
            status = 1,
            refCount = refCount,
            qashows = refsResult.count,
            pageType = 4,
            answerStatus = data?.status
        )
        delay(100)
        // The divider is added only when at least one reference passed the filter. Otherwise
        // refsLiveData is left unchanged.
        if (filteredRefs.isNotEmpty()) {
            val refItems = java.util.ArrayList<Any>()
            refItems.add(DividerItem())
            refItems.addAll(refsResult.items)
            viewModel.refsLiveData.value = refItems
        }
        delay(500)
        if (isDone) {
            val state = ChatDialogState(
                title = viewModel.dialogTitle,
                id = data?.id?.toString() ?: viewModel.lastChatId.orEmpty(),
                initialContent = ChatRegistry.find(viewModel.chatId.toString())?.text().orEmpty(),
                loading = true,
                step = viewModel.dialogStep,
                items = viewModel.dialogItems
            )
            viewModel.dialogLiveData.value = state
        }
        if (data != null && isDone) {
            viewModel.getChatGuess(data.id, data.guessIndex)
        }
        viewModel.finishChat()
    }
}
