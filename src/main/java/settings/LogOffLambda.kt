/*
 * Sends the log-off POST with LogOffParams built from the given string and logs the outcome. It
 * publishes the response to logOffResult whether the request succeeded or failed.
 * UserInfoViewModel.logOff passes the refresh token as that string.
 */
package settings

import api.BaseResponse
import ai.dorravex.app.utils.AppLogger
import kotlinx.coroutines.CoroutineScope

class LogOffLambda(private val viewModel: UserInfoViewModel,

                   private val userId: String) {
    suspend operator fun invoke(scope: CoroutineScope) {

        val response = viewModel.api.post<BaseResponse, LogOffParams>(
            viewModel.logOffUrl,
            LogOffParams(userId),
            LogOffParams.serializer(),
            BaseResponse.serializer()
        ).apply{
            onSuccess {
                AppLogger.info(scope, it.toString())
            }
            onFailure { error ->
                AppLogger.error(scope, "Error creating post: ${error.message}")
            }
        }
        viewModel.logOffResult.value = response // 通过 LiveData 发送结果
    }
}
