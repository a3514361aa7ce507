/*
 * Sends the same feedState request to feedPath as loadMore and keeps the returned map in
 * feedState, but without the page summary. It then publishes the result to _refreshLiveData.
 */
package ai.dorravex.app.ui.dashboard

import api.DataResponse
import ai.dorravex.app.utils.AppLogger
import kotlinx.coroutines.CoroutineScope

internal suspend fun LiteReadViewModel.refresh(scope: CoroutineScope) {
    val result = apiClient.post(
        url = feedPath,
        body = feedState,
        bodySerializer = FeedState.serializer(),
        responseType = DataResponse.serializer(
            FeedPage.serializer()
        )
    )

    if (result.isSuccess) {
        AppLogger.log(scope, result.getOrThrow().toString())
        val serverPage = result.getOrThrow().data
        // This changes the feedState that loadMore also sends, so later posts use the server's
        // latest map.
        feedState.map = serverPage.map
    }

    result.exceptionOrNull()?.let { error ->
        AppLogger.report("Error creating post: ", error.message, scope)
    }
    _refreshLiveData.value = result
}
