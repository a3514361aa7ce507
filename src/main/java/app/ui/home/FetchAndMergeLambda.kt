/*
 * Fetches recommended chats and guess suggestions for one page at the same time, then posts their
 * joined list to guessStatus.
 */
package app.ui.home

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

class FetchAndMergeLambda(
    private val viewModel: HomeViewModel,
    private val pageNum: Int,
    private val withMed: Boolean,
    private val pageSize: Int
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Both async calls start before either is awaited, so the two requests overlap.
        val recommendChats = scope.async {
            fetchRecommendChats(this, withMed, viewModel, pageNum)
        }
        val tcmTerms = scope.async {
            fetchGuessSuggestions(this, pageSize, pageNum, viewModel)
        }
        val combined = recommendChats.await()
        val tcmList = tcmTerms.await()
        val merged = combined + tcmList
        // An empty result posts nothing, so observers keep the previous payload.
        if (merged.isNotEmpty()) {
            // Recommendations come before suggestions, and only ListItem elements are kept.
            viewModel.guessStatus.postValue(ChatGuessPayload(pageNum, merged.filterIsInstance<ListItem>()))
        }
    }
}
