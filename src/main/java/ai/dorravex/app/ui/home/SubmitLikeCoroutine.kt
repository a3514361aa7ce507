package ai.dorravex.app.ui.home

import api.BaseResponse
import ai.dorravex.app.utils.AppLogger
import kotlinx.coroutines.CoroutineScope

/**
 * Sends a like for one chat id; nothing is returned and failures go to AppLogger instead of
 * being thrown.
 */
class SubmitLikeCoroutine(
    private val viewModel: HomeViewModel,
    private val chatIdInt: Int
) : suspend CoroutineScope.() -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        viewModel.apply {

            val url = "https://api.service.example/medseekcn/chat/like"

            // The response is only logged and never read back into view model state.
            apiClient.post<BaseResponse, LikeRequest>(
                url,
                LikeRequest(chatIdInt),
                LikeRequest.serializer(),
                BaseResponse.serializer()
            ).onSuccess { r ->

                AppLogger.log(coroutineScope, r.toString())
            }.onFailure { e ->
                AppLogger.report("Error creating post: ", e.message, coroutineScope)

            }
        }
    }
}
