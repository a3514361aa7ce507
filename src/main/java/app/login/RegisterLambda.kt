/*
 * Sends a registration request and publishes its Result to createPostResult. A response marked
 * successful also stores the returned token through TokenManager and posts a PostCreatedEvent on
 * the default EventBus.
 */
package app.login

import api.DataResponse
import app.auth.TokenData
import app.auth2.TokenManager
import ai.dorravex.app.utils.AppLogger
import app.ui.home.PostCreatedEvent
import kotlinx.coroutines.CoroutineScope
import org.greenrobot.eventbus.EventBus

internal class RegisterLambda(
    private val viewModel: AuthViewModel,
    private val request: CreatePostRequest
) {
    /**
     * The scope is used only as the first argument to the logger.
     */
    suspend fun invoke(scope: CoroutineScope) {
        val result = viewModel.repository.post(
            viewModel.registerUrl,
            request,
            CreatePostRequest.Companion.serializer(),
            DataResponse.Companion.serializer(TokenData.Companion.serializer())
        )
        result.onSuccess { response ->
            if (response.isSuccess()) {
                val data = response.data
                AppLogger.logD(scope, data.tokenType)
                TokenManager.saveToken(response.data)
                EventBus.getDefault().post(PostCreatedEvent())
            }
            AppLogger.logD(scope, response.toString())
        }
        result.onFailure { throwable ->
            AppLogger.logE(scope, "Error creating post: " + throwable.message)
        }
        // Set on every path, so observers receive accepted, refused and failed outcomes alike.
        viewModel.createPostResult.value = result
    }
}
