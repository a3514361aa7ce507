package ai.dorravex.app.ui.home

import api.DataResponse
import kotlinx.serialization.builtins.serializer

/** 领取新年奖励 26_NEW_YEAR */
suspend fun RedPacketViewModel.getNewYearReward(
    onSuccess: (Int) -> Unit,
    onFailure: (String) -> Unit
) {
    val response = apiClient.get<DataResponse<Int>>(
        url = "https://api.service.example/app/reward/get/26_NEW_YEAR",
        responseType = DataResponse.serializer(Int.serializer())
    )
    // Same reward code as the check call, on the get path; the Int payload goes to onSuccess only
    // when isSuccess() holds.
    response.onSuccess {
        if (it.isSuccess()) {
            onSuccess(it.data)
        } else {
            onFailure(it.msg ?: "Unknown error")
        }
    }.onFailure {
        onFailure(it.message ?: "Network error")
    }
}
