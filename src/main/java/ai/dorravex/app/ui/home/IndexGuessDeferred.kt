/*
 * Fetches the guess strings from guessUrl and returns the Result unprocessed, leaving success and
 * failure handling to the caller.
 */
package ai.dorravex.app.ui.home

import app.ui.home.HomeViewModel
import api.DataResponse
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

internal suspend fun HomeViewModel.indexGuessDeferred(): Result<DataResponse<List<String>>> {
    return apiClient.get(guessUrl, DataResponse.serializer(ListSerializer(String.serializer())))
}
