/*
 * Hands chat data back to processChatData, passing 1000L as its second argument.
 */
package ai.dorravex.app.ui.home

import app.ui.home.HomeViewModel
import chat.ChatData

internal suspend fun HomeViewModel.recheckAfterDelay(data: ChatData) {
    processChatData(data, 1000L)
}
