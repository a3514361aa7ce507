/*
 * Posts token parameters to the view model's token URL and decodes a data response that wraps
 * token data. A failed call is only logged. A response body that reports no success is logged but
 * not saved.
 */
package app.login

import app.auth.TokenData
import app.auth.TokenParams
import app.auth2.TokenManager
import api.DataResponse
import app.ui.home.PostCreatedEvent
import ai.dorravex.app.utils.AppLogger
import kotlinx.coroutines.CoroutineScope
import org.greenrobot.eventbus.EventBus

/**
 * Requests a token, saves it on success and publishes the result.
 */
internal suspend fun CoroutineScope.CreatePostLambda(viewModel: AuthViewModel, verifyEmailRequest: TokenParams) {
    val viewModelResult = viewModel.repository.post(viewModel.tokenUrl, verifyEmailRequest, TokenParams.serializer(), DataResponse.serializer(TokenData.serializer()))
    viewModelResult.onSuccess { s ->
        if (s.isSuccess()) {
           val tokenData = s.data
            AppLogger.logDebug(tokenData.tokenType)
            TokenManager.saveToken(tokenData)
            EventBus.getDefault().post(PostCreatedEvent())
        }
        AppLogger.logDebug(s.toString())
    }.onFailure { e ->
        AppLogger.logError("Error creating post: ${e.message}")
    }
    // Assigned last in both outcomes, so registerResult observers see the result only after any
    // token has been saved.
    viewModel.registerResult.value = viewModelResult
}
