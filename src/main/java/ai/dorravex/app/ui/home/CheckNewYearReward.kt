package ai.dorravex.app.ui.home

import api.DataResponse
import model.NewYearReward

/** 检查新年奖励 26_NEW_YEAR */
suspend fun RedPacketViewModel.checkNewYearReward(
    onSuccess: (NewYearReward?) -> Unit,
    onFailure: (String) -> Unit
) {
    val response = apiClient.get<DataResponse<NewYearReward>>(
        url = "https://api.service.example/app/reward/26_NEW_YEAR",
        responseType = DataResponse.serializer(NewYearReward.serializer())
    )
    // Server-level and network failures both reach onFailure; only a body whose isSuccess() holds
    // reaches onSuccess with its data.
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
