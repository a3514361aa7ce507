/*
 * Loads the stored chat content for the last answer and returns its suggestions, each tagged with
 * recommendSource and preceded by a RecommendationHeader. It returns an empty list before any
 * request when AppConfig is not ready, and also on a logged failure. Cancellation is rethrown.
 */
package ai.dorravex.app.ui.home

import app.ui.home.HomeViewModel
import api.DataResponse
import ai.dorravex.app.utils.AppConfig
import ai.dorravex.app.utils.AppLogger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope

internal suspend fun HomeViewModel.recommendDeferred(
    appCoroutineScope: CoroutineScope,
    lastChatAnswerId: Int
): List<Suggestion> {
    var suggestions: MutableList<Suggestion> = mutableListOf()
    if (!AppConfig.isReady()) {
        return emptyList()
    }
    try {
        val url = "https://api.example/medseekcn/chat/getContentById?chatId=${lastChatAnswerId}"
        val result = apiClient.get(url, DataResponse.serializer(ChatContentResponse.serializer()))
        if (result.isSuccess) {
            val suggestionResults = result.getOrThrow().data.suggestions
            // The header is added only when at least one suggestion exists, so a null or empty
            // field gives an empty list. Example: two suggestions give three items.
            if ( suggestionResults != null && suggestionResults.isNotEmpty() ) {
                suggestions.add(RecommendationHeader())
                // source is set on the deserialized objects themselves before they are added.
                suggestionResults.forEach { p -> p.source = recommendSource }
                suggestions.addAll(suggestionResults)
            }
        }
        result.exceptionOrNull()?.let {
            AppLogger.error(appCoroutineScope, "recommend request failed: ${it.message}")
        }
        return suggestions
    } catch (e: CancellationException) {
        throw e
    }  catch (e: Exception) {
        AppLogger.error(appCoroutineScope, "recommend error: ${e.message}")
        return emptyList()
    }
}
