/*
 * Posts the chat id and row count to the guess endpoint, decodes the body as a list of strings,
 * and wraps each non-blank string in a GuessItem, keeping the server's order.
 */
package app.ui.home

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import ai.dorravex.app.utils.AppLogger

/**
 * Returns the suggestions with blank strings dropped. It returns an empty list on request failure
 * or on any exception other than cancellation, which is rethrown.
 */
suspend fun fetchGuessSuggestions(
    scope: CoroutineScope,
    chatId: Int,
    rowCount: Int,
    viewModel: HomeViewModel,
): List<GuessItem> {
    // This list is filled only inside onSuccess, so a failed response returns it still empty.
    val result = mutableListOf<GuessItem>()
    try {
        val listSerializer = ListSerializer(String.serializer())
        val response = viewModel.apiClient.post(
            url = "https://api.service.example/app/chat/guess",
            body = ChatGuessParams(chatId, rowCount),
            bodySerializer = ChatGuessParamsSerializer,
            responseType = listSerializer,
        )
        // Example: ["a", " ", ""] yields a single GuessItem for "a", because whitespace-only
        // strings count as blank.
        response.onSuccess { data ->
            result.addAll(data.filterNot { it.isBlank() }.map(::GuessItem))
        }
        response.onFailure { error ->
            AppLogger.error(scope, "guess request failed: " + error.message)
        }
    } catch (err: CancellationException) {
        // Rethrowing keeps coroutine cancellation working; otherwise the Exception handler below
        // would swallow it and return a value.
        throw err
    } catch (err: Exception) {
        AppLogger.error(scope, "guess error: " + err.message)
        return emptyList()
    }
    return result
}
