/*
 * Runs a prepared OkHttp request on the view model's client and returns the raw Response.
 */
package ai.dorravex.app.ui.home

import app.ui.home.HomeViewModel
import kotlinx.coroutines.CoroutineScope
import okhttp3.Request
import okhttp3.Response

class UploadMediaResponseCoroutine(private val viewModel: HomeViewModel,private val request: Request) :
    suspend (CoroutineScope) -> Response {
    override suspend fun invoke(coroutineScope: CoroutineScope): Response {
        // execute() blocks until a reply arrives and throws IOException on network failure.
        return viewModel.apiClient.getClient().newCall(request).execute()
    }
}
