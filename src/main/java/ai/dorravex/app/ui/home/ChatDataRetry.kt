/*
 * Re-requests references for one AiAnswerData by passing it, with 1000, to the view model's
 * getReferences.
 */
package ai.dorravex.app.ui.home

import app.net.sse.AiAnswerData
import app.ui.home.HomeViewModel

internal class ChatDataRetry(
    private val viewModel: HomeViewModel,
    private val data: AiAnswerData,
) {
    suspend fun retry() {
        viewModel.getReferences(data, 1000)
    }
}
