/*
 * Asks the view model for the target answer's references, passing 1000L.
 */
package app.ui.home

import app.net.sse.AiAnswerData

internal class DelayCoroutine(private val viewModel: HomeViewModel, private val target: AiAnswerData) {
    suspend fun run() {
        viewModel.getReferences(target, 1000L)
    }
}
