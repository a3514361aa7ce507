/*
 * Posts the current feedState to feedPath, receives a FeedPage, copies its map back into
 * feedState, logs the outcome and publishes the result to _loadMoreLiveData.
 */
package ai.dorravex.app.ui.dashboard

import api.DataResponse
import ai.dorravex.app.utils.AppLogger
import kotlinx.coroutines.CoroutineScope

internal suspend fun LiteReadViewModel.loadMore(scope: CoroutineScope) {
    val result = apiClient.post(
        url = feedPath,
        body = feedState,
        bodySerializer = FeedState.serializer(),
        responseType = DataResponse.serializer(
            FeedPage.serializer()
        )
    )
    if (result.isSuccess) {
        val response = result.getOrThrow()
        AppLogger.log(scope, response.toString())

        val serverPage = response.data
        // Only map is kept from the page, so the next post of feedState carries it. The items are
        // just summarized for the log.
        feedState.map = serverPage.map

        // Page size and id of the last item, for debugging
        val pageSummary = "${serverPage.items.size};${serverPage.items.lastOrNull()?.id}"
        AppLogger.logDebug(scope, tag = "liteRead", message = pageSummary)
    }
    // A failure goes to AppLogger.report instead of being thrown, and the failed result is still
    // published below.
    result.exceptionOrNull()?.let { error ->
        AppLogger.report("Error creating post: ", error.message, scope)
    }
    _loadMoreLiveData.value = result

}
