/*
 * Polls the chat status on the caller's coroutine scope until cancelled, rebuilding a message only
 * while the status reads 0. Each rebuild reads the session registered under the view model's id,
 * combining its text, detail, rank and a count parsed from its content into a ChatMessageItem sent
 * through messages.h.
 */
package ai.dorravex.app.ui.home

import app.ui.home.HomeViewModel
import chat.ChatRegistry
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Suspend function:
 * Polls status every 300ms while active;
 * when status == 0, rebuilds the current message from the session and posts it to messages.
 */
internal suspend fun HomeViewModel.pollChatStatus() = coroutineScope {
    while (isActive) {
        val current = statusLive.d()
        if (current == 0) {
            val firstMessage = ChatRegistry.get(id.toString())?.value?.toString()
            var guideMessages = ""
            val contentChat = ChatRegistry.get(id.toString())?.content() ?: ""
            val startElapsedMs = streamingStartTime
            // With no positive start time the elapsed time is 0, so blank text stays at status 1.
            // A start 1,500 ms ago also gives 1.
            val elapsedMs = if (startElapsedMs > 0L) {
                System.currentTimeMillis() - streamingStartTime
            } else 0L

            // Nothing is posted when the session or its value is missing.
            firstMessage?.let { firstMessage ->
                val countRef = HomeViewModel.parseCount(contentChat)
                val status = when {
                    firstMessage.isBlank() -> {
                        // Blank text: 1 during the first 2s, 2 afterwards
                        if (elapsedMs < 2_000) 1 else 2
                    }
                    else -> 3
                }
                // Falls back to "" when detail() is null.
                guideMessages = ChatRegistry.get(id.toString())?.detail() ?: guideMessages
                val rank = ChatRegistry.get(id.toString())?.rank

                messages.h(
                    ChatMessageItem(
                        firstMessage,
                        guideMessages,
                        0,
                        countRef,
                        0,
                        status,
                        rank
                    )
                )
            }
        }
        // Runs whether or not a message was posted. Cancellation while waiting here ends the loop.
        delay(300)
    }
}
