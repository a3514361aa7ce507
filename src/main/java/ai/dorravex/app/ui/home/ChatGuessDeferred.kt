/*
 * Posts the last question and answer ids to the chat guess endpoint and wraps each returned string
 * in a GuessItem suggestion. A failed Result or a thrown exception is logged and yields an empty
 * list, while cancellation is rethrown so the calling coroutine still stops.
 */
package ai.dorravex.app.ui.home

import app.ui.home.HomeViewModel
import ai.dorravex.app.utils.AppLogger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

internal suspend fun HomeViewModel.chatGuessDeferred(
    appCoroutineScope: CoroutineScope,
    lastChatQuestionId: Int,
    lastChatAnswerId: Int
): List<Suggestion> {
    return try {
        val request = ChatGuessRequest(lastChatQuestionId, lastChatAnswerId)
        var resultList : MutableList<Suggestion> = mutableListOf()
        val result = apiClient.post(
            "https://api.example/medseekcn/chat/guess",
            request,
            ChatGuessRequest.serializer(),
            ListSerializer(String.serializer())
        )
        if (result.isSuccess) {
            // Example: a response of two strings gives two GuessItem entries in the same order.
            val guessList = result.getOrThrow().map { item ->
                GuessItem(item)
            }
            resultList.addAll(guessList)
        }
        // A failed Result is logged rather than thrown, and resultList stays empty because the
        // success branch was skipped.
        result.exceptionOrNull()?.let {
            AppLogger.error(appCoroutineScope, "guess request failed: ${it.message}")
        }
        resultList
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        AppLogger.error(appCoroutineScope, "guess error: ${e.message}")
        emptyList()
    }
}
