/*
 * Requests a list of strings from the view model's guessUrl, adding a tcm tag query when addTcmTag
 * is set. The Result is returned without unwrapping, so the caller handles failure.
 */
package app.ui.home

import api.DataResponse
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

class FetchContentLambda(
    private val viewModel: HomeViewModel,
    private val addTcmTag: Boolean
) {
    suspend operator fun invoke(): Result<DataResponse<List<String>>> {
        var url = viewModel.guessUrl
        if (addTcmTag) {
            url = url + "?tag=tcm"
        }
        return viewModel.apiClient.get(
            url,
            DataResponse.serializer(ListSerializer(String.serializer()))
        )
    }
}
