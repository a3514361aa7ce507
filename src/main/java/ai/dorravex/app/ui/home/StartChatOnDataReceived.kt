package ai.dorravex.app.ui.home

import app.ui.home.HomeViewModel
import ai.dorravex.app.utils.AppConfig
import chat.ChatData
import chat.ChatRegistry
import kotlinx.coroutines.delay

/**
 * Suspend function:
 * Uses the given chat data (or the pending one), reloads the sessions when needed,
 * publishes the final message with its refs, then the ref list and the final ChatState,
 * requests the chat guess and resets the status.
 */
internal suspend fun HomeViewModel.startChatOnDataReceived(data: ChatData?) {
    // Runs first, so the periodic task is stopped before any of the final updates below are
    // published.
    stopPeriodicTask()

    // Fall back to the pending data if none was provided
    val chatData = data ?: pendingData
    // Sessions are reloaded only when the list is still empty and the data has type null or 1.
    if (items.isEmpty() && chatData != null) {
        val type = chatData.type
        if (type == null || type == 1) {
            fetchChatAndReloadSessions(chatData, 0L)
        }
    }

    // Get the generated content from the session
    val content = ChatRegistry.get(id.toString())?.content() ?: ""

    // Refs are only updated for type 1 or when no type is given
    val shouldUpdateRefs = data == null || data.type == null || data.type == 1

    // Parse refs from content
    val tempRefs = AppConfig.parseRefs(content)

    // Determine session ID for the message
    val sessionId = data?.id?.toString() ?: defaultSessionId ?: ""

    // Find matching refs and sort them
    val refsFinal = if (shouldUpdateRefs) {
        // Only merged refs whose id is in refIds are kept, ordered by refOrder.
        HomeViewModel.mergeRefs(items, tempRefs)
            .filter { it.id in refIds }
            .sortedWith(refOrder)
    } else {
        emptyList()
    }

    // Format content with refs if needed
    val finalContent = if (shouldUpdateRefs) {
        // sessionId is the data id, else defaultSessionId, else "".
        AppConfig.format(content, sessionId, refsFinal)
    } else {
        content
    }

    // When refs are skipped, the message carries a count of 0.
    val countRef = if (shouldUpdateRefs) HomeViewModel.parseCount(content) else 0

    // Build ref list for messages
    val refResult = HomeViewModel.buildRefs(refsFinal)

    // Send complete message (content + refs)
    messages.h(
        ChatMessageItem(
            finalContent,
            sessionId,
            1,
            countRef,
            refResult.count,
            4,
            data?.type
        )
    )

    // The message is sent first; the ref list follows 100ms later, and the state 500ms after that.
    delay(100)

    // Send list updates with divider
    if (refsFinal.isNotEmpty()) {
        // The divider is added only when there are refs; otherwise no list update is sent.
        val list = buildList {
            add(DividerItem())
            addAll(refResult.items)
        }
        listUpdates.i(list)
    }

    delay(500)

    // Publish the final chat state
    if (data != null && shouldUpdateRefs) {
        // Content is read again after the delays and falls back to "" if the session is gone.
        val firstMessage = ChatRegistry.get(id.toString())?.content() ?: ""
        cacheStateUpdates.i(ChatState(title, data.id.toString(), firstMessage, true, mode, options))
    }

    // Request the chat guess
    if (data != null && shouldUpdateRefs) {
        getChatGuess(data.id, data.sessionId)
    }

    // Runs on every path, including when data is null.
    resetStatus()
}
