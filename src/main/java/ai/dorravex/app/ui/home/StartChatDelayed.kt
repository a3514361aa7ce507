package ai.dorravex.app.ui.home

import app.ui.home.HomeViewModel
import kotlinx.coroutines.delay

/**
 * Suspend function:
 * After a 300ms delay, clears stateEvents (or messages on a retry); after another 300ms,
 * emits the initial ChatState to stateEvents unless this is a retry.
 */
internal suspend fun HomeViewModel.startChatDelayed(isRetry: Boolean) {
    // Initial delay
    delay(300)

    // A retry clears messages and keeps the existing state, so no new ChatState is sent.
    if (!isRetry) {
        stateEvents.i(ChatMessageItem())
    } else {
        messages.i(ChatMessageItem())
    }

    // Delay after messages
    delay(300)

    if (!isRetry) {
        // Id and message fields start as null.
        stateEvents.i(ChatState(title, null, null, null, mode, options))
    }
}
