package app.login

import api.BaseResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.withLock

/**
 * Requests a code for the given email, keeping it in the pending list while the call runs.
 */
internal suspend fun CoroutineScope.PendingRequestLambda(email: String, viewModel: AuthViewModel) {
    // The lock guards pendingRequests, and the contains check keeps a single entry per email when
    // calls overlap.
    viewModel.requestLock.withLock {
        if (!viewModel.pendingRequests.contains(email)) {
            viewModel.pendingRequests.add(email)
        }
    }

    try {
        // If the scope is cancelled, ensureActive throws here, and again after the call, so
        // loginResult is never written.
        ensureActive()
        val viewModelResult = viewModel.repository.post(viewModel.mobileCodeUrl, CodeRequest(email), CodeRequest.serializer(), BaseResponse.serializer())
        ensureActive()
        viewModel.loginResult.value = viewModelResult
    } finally {
        // This runs on success, failure or cancellation, so the email never stays pending.
        viewModel.requestLock.withLock {
            viewModel.pendingRequests.remove(email)
        }
    }
}
