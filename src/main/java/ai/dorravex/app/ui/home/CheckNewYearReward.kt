/*
 * Fetches the status of the 26_NEW_YEAR reward and hands the parsed data to onSuccess, or a
 * message to onFailure.
 */
package ai.dorravex.app.ui.home

import ai.dorravex.app.net.ApiResponse
import model.NewYearReward

/** 检查新年奖励 26_NEW_YEAR */
suspend fun RedPacketViewModel.checkNewYearReward(
    onSuccess: (NewYearReward?) -> Unit,
    onFailure: (String) -> Unit
) {
    val response = apiClient.get<ApiResponse<NewYearReward>>(
        url = "https://api.service.example/app/reward/26_NEW_YEAR",
        responseSerializer = ApiResponse.serializer(NewYearReward.serializer())
    )
    response.onSuccess {
        if (it.isSuccess()) {
            // The data may be null here, so callers must handle a successful response that carries
            // no reward.
            onSuccess(it.data)
        } else {
            onFailure(it.message ?: "Unknown error")
        }
    }.onFailure {
        onFailure(it.message ?: "Network error")
    }
}
