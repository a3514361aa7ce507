/*
 * Runs the recommendation and guess requests concurrently in appCoroutineScope and publishes the
 * outcome to _suggestionsLiveData. Only after the recommendations arrive is the guess request
 * checked, so it decides whether the lists are shown one after the other or merged.
 */
package ai.dorravex.app.ui.home

import app.ui.home.HomeViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun HomeViewModel.getChatGuess (
    appCoroutineScope: CoroutineScope, lastChatAnswerId: Int, lastChatQuestionId: Int
) {
    val deferredRecommend = appCoroutineScope.async { recommendDeferred(this, lastChatAnswerId) }
    val deferredGuess = appCoroutineScope.async { chatGuessDeferred(this, lastChatQuestionId, lastChatAnswerId) }

    // 猜测请求未完成时：先呈现推荐结果，等猜测完成后再更新为猜测结果
    // 猜测请求已完成时：合并推荐和猜测结果一起更新
    val resultRecommends = deferredRecommend.await()
    // Example: if recommendations are ready but the guess is still pending, recommendations are
    // shown and then replaced by the guess list. An empty result leaves the previous value
    // untouched.
    if (!deferredGuess.isCompleted) {
        if (resultRecommends.isNotEmpty()) {
            _suggestionsLiveData.value = resultRecommends
        }
        val resultGuess = deferredGuess.await()
        if ( resultGuess.isNotEmpty() ) {
            _suggestionsLiveData.value = resultGuess
        }
    } else {
        val resultGuess = deferredGuess.await()
        // Recommendations come first, so their RecommendationHeader stays ahead of the guess
        // items.
        val resultList = resultRecommends + resultGuess
        if (resultList.isNotEmpty()) {
            _suggestionsLiveData.value = resultList
        }
    }
}
