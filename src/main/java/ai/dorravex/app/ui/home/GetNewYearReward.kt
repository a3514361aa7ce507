/*
 * Claims the 26_NEW_YEAR reward and passes the integer returned by the server to onSuccess; a
 * rejected or failed request reaches onFailure with the server or exception message.
 */
package ai.dorravex.app.ui.home

import ai.dorravex.app.net.ApiResponse
import kotlinx.serialization.builtins.serializer

/** 领取新年奖励 26_NEW_YEAR */
suspend fun RedPacketViewModel.getNewYearReward(
    onSuccess: (Int) -> Unit,
    onFailure: (String) -> Unit
) {
    val response = apiClient.get<ApiResponse<Int>>(
        url = "https://api.service.example/app/reward/get/26_NEW_YEAR",
        responseSerializer = ApiResponse.serializer(Int.serializer())
    )
    response.onSuccess {
        if (it.isSuccess()) {
            // Reached only when the response reports success.
            onSuccess(it.data)
        } else {
            onFailure(it.message ?: "Unknown error")
        }
    }.onFailure {
        onFailure(it.message ?: "Network error")
    }
}
