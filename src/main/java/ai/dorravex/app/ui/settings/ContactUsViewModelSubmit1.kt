/*
 * Sends the given email and content in a POST to this view model's endpoint, then hands the whole
 * Result to resultLiveData.
 */
package ai.dorravex.app.ui.settings

import ai.dorravex.app.net.ApiResponse
import kotlinx.serialization.builtins.serializer

internal suspend fun ContactUsViewModel.submit1(email: String, content: String) {
    //create request
    val request = ContactUsRequest()
    request.email = email
    request.content = content

    //make POST Request
    val result: Result<ApiResponse<String>> = apiClient.post (
        endpoint,
        request,
        ContactUsRequest.serializer(),
        ApiResponse.serializer(String.serializer())
    )

    // The Result is passed on whether it succeeded or failed.
    resultLiveData.i(result)
}
