package ai.dorravex.app.ui.home

import h.ChatData

internal class ChatDataRetry(
    private val viewModel: HomeViewModel,
    private val data: ChatData,
) {
    suspend fun retry() {
        // Replays the same data with 1000, where reconnect passes 0.
        viewModel.processChatData(data, 1000)
    }
}
