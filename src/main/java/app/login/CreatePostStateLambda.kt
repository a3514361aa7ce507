/*
 * Mirrors CreatePostLambda step for step and differs only in publishing to validateResult. Only a
 * response body flagged as successful leads to the token being stored and the event being posted;
 * a failed call is just logged.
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
internal suspend fun CoroutineScope.CreatePostStateLambda(viewModel: AuthViewModel, verifyEmailRequest: TokenParams) {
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
    // Assigned after any save and event, whether the call succeeded or failed.
    viewModel.validateResult.value = viewModelResult
}
