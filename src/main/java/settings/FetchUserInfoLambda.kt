/*
 * Fetches the current user's profile with a GET through UserInfoViewModel's client and logs
 * success or failure. On success it stores a non-null userId in the MMKV store named token under
 * the key user_id. In both cases it publishes the whole response object to the view model's
 * userInfo LiveData.
 */
package settings

import api.DataResponse
import ai.dorravex.app.utils.AppLogger
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.CoroutineScope

class FetchUserInfoLambda(private val viewModel: UserInfoViewModel) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val response = viewModel.api.get<DataResponse<UserInfo>>(
            viewModel.userInfoUrl,
            DataResponse.serializer(UserInfo.serializer())
        ).apply{
            onSuccess {
                AppLogger.info(scope, it.toString())
                it.data.userId?.let {id ->
                    MMKV.mmkvWithID("token")
                        .encode("user_id", id)
                    AppLogger.info(scope, "Saved userId: $id")
                }
            }
            onFailure { error ->
                AppLogger.error(scope, "Error creating post: ${error.message}")
            }
        }
        // apply returns the response itself, so failures reach userInfo as well.
        viewModel.userInfo.value = response // 通过 LiveData 发送结果
    }
}
