/*
 * Requests a reward and routes the outcome to one of two callbacks. onSuccess gets the response's
 * Int data when isSuccess() holds. Otherwise onError gets the server message, or the exception
 * message on a request failure, with fallback text when either is null.
 */
package app.ui.home

import api.DataResponse
import kotlinx.serialization.builtins.serializer

suspend fun RewardFetchLambda(
    viewModel: AccountViewModel,
    onSuccess: (Any?) -> Unit,
    onError: (String) -> Unit
) {
    val api = viewModel.apiClient
    val url = "https://api.example/app/reward/get/26_NEW_YEAR"
    val responseSerializer = DataResponse.serializer(Int.serializer())
    val result = api.get(url, responseSerializer)
    result.onSuccess { response ->
        if (response.isSuccess()) {
            val data = response.data
            onSuccess(data)
        } else {
            onError(response.msg ?: "Unknown error")
        }
    }.onFailure { t ->
        onError(t.message ?: "Network error")
    }
}
