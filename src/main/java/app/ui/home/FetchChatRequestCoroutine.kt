package app.ui.home

import okhttp3.Request
import okhttp3.Response

// Runs the call synchronously; callers run it on a background dispatcher.
suspend fun fetchChatRequest(service: HomeViewModel, request: Request): Response {
    // On network failure this throws IOException. The caller must close the returned Response.
    return service.apiClient.getClient().newCall(request).execute()
}
