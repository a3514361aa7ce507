/*
 * Builds the home screen's welcome list from three requests started concurrently in the caller's
 * scope, with the guess result deciding the outcome. A failed or unsuccessful welcome response
 * falls back to a text-only WelcomeData taken from a string resource, and a failed recommend
 * response becomes null. A successful guess posts exactly one HomeWelcomeItem to messages. A
 * business failure only resets the guess time, while a thrown failure also resets it before
 * retrying.
 */
package app.ui.home

import android.app.Application
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import ai.dorravex.app.utils.AppLogger

// Loads the index guesses together with the welcome and recommend data; after a network failure waits a second and loads again.
internal suspend fun CoroutineScope.indexGuessRetry(
    viewModel: HomeViewModel,
    silent: Boolean
) {
    // The guess call is folded below, so it returns a Result; the other two wrap getOrThrow in
    // runCatching, turning either a thrown error or a failed Result into a failure.
    val guessDeferred = async { viewModel.getIndexGuess(viewModel.darkMode) }
    val welcomeDeferred = async {
        runCatching { viewModel.getIndexWelcome().getOrThrow() }
    }
    val recommendDeferred = async {
        runCatching { viewModel.getRecommendDoc().getOrThrow() }
    }

    val guessResult = guessDeferred.await()

    // A response that arrives but reports isSuccess false is treated like a failed request and
    // gets the fallback text.
    val welcome = welcomeDeferred.await().getOrNull()?.takeIf { it.isSuccess() }
        ?.data
        ?: WelcomeData(viewModel.getApplication<Application>().getString(ai.dorravex.app.R.string.home_welcome_text))

    val recommendDoc = recommendDeferred.await().getOrNull()?.takeIf { it.isSuccess() }
        ?.data

    guessResult.fold(
        onSuccess = { result ->
            if (result.isSuccess()) {
                viewModel.uiState.value
                viewModel.messages.postValue(
                    listOf(
                        HomeWelcomeItem(
                            guesses = result.data,
                            welcomeMsg = welcome.msg,
                            welcomePic = welcome.url,
                            recommendDoc = recommendDoc
                        )
                    )
                )
            } else {
                // No retry is started on this path; only the guess timing is reset, so a later
                // call is not held back.
                viewModel.resetGuessTime()
                AppLogger.info(this, "getIndexGuess 业务失败，重置防抖等待重试")
            }
        },
        onFailure = { e ->
            viewModel.resetGuessTime()
            AppLogger.info(this, "getIndexGuess 网络失败，重置防抖并自动重试: ${e.message ?: "unknown"}")

            if (!isActive) return
            delay(1000)
            if (isActive) {
                // The original silent flag is passed on, so the retry keeps the same mode as the
                // first attempt.
                viewModel.loadIndexGuess(silent)
            }
        }
    )
}
