package ai.dorravex.app.ui.home

import ai.dorravex.app.net.ApiResponse
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

internal suspend fun HomeViewModel.indexGuessDeferred(): Result<ApiResponse<List<String>>> {
    // The Result is returned unlogged, so the caller must handle failure.
    return apiClient.get(GUESS_INDEX, ApiResponse.serializer(ListSerializer(String.serializer())))
}
