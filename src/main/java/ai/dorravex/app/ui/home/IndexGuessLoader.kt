/*
 * Loads the home index guess by running three requests at once in the caller's scope: the guess
 * itself, a welcome message and a recommended doc. Only the guess result decides what indexGuesses
 * holds. A usable guess gives one combined item, and anything else gives an empty list.
 */
package ai.dorravex.app.ui.home

import app.ui.home.HomeViewModel
import ai.dorravex.app.AppStrings
import api.DataResponse
import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal suspend fun HomeViewModel.loadIndexGuess(scope: CoroutineScope) {
    // Each async starts before any await, so the three requests overlap instead of running one
    // after another.
    val guessDeferred = scope.async { fetchIndexGuess(this@loadIndexGuess) }
    val welcomeDeferred = scope.async {
        apiClient.fetch(
            welcomeUrl,
            DataResponse.serializer(WelcomeMessage.serializer())
        )
    }
    val recommendDeferred = scope.async {
        apiClient.fetch(
            docUrl,
            DataResponse.serializer(RecommendDoc.serializer())
        )
    }

    val guessResult = guessDeferred.await()

    // Falls back to the built-in welcome tip when the welcome request fails
    val welcome = welcomeDeferred.await().getOrNull()?.takeIf { it.isSuccess() }?.data
        ?: WelcomeMessage(
            message = getApplication<Application>().getString(AppStrings.homenav_welcome_tip)
        )
    // A failed or unsuccessful recommend request leaves recommend null and does not block the
    // guess item.
    val recommend = recommendDeferred.await().getOrNull()?.takeIf { it.isSuccess() }?.data

    val guess = guessResult.getOrNull()
    if (guess != null) {
        if (guess.isSuccess()) {
            indexGuesses.value = listOf(
                IndexGuessItem(
                    text = guess.data,
                    welcome = welcome?.message,
                    welcomeSub = welcome?.detail,
                    recommend = recommend
                )
            )
        } else {
            indexGuesses.value = emptyList()
        }
    }
    // A thrown failure also clears the list, so earlier guesses do not stay shown after an error.
    if (guessResult.exceptionOrNull() != null) {
        indexGuesses.value = emptyList()
    }
}
