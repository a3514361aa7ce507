package ai.dorravex.app.ui.home

import api.BaseResponse

suspend fun RedPacketViewModel.bindWeChat(
    deviceId: String,
    code: String,
    onSuccess: () -> Unit,
    onFailure: (String) -> Unit
) {
    // The transport result and the body's isSuccess() must both pass before onSuccess runs;
    // otherwise the server message, or a fallback, goes to onFailure.
    val response = apiClient.post<BaseResponse, BindWeChatRequest>(
        url = "https://api.service.example/app/openid/get",
        body = BindWeChatRequest(deviceId = deviceId, code = code),
        bodySerializer = BindWeChatRequest.serializer(),
        responseType = BaseResponse.serializer()
    )
    response.onSuccess {
        if (it.isSuccess()) {
            onSuccess()
        } else {
            onFailure(it.msg ?: "Bind failed")
        }
    }.onFailure {
        onFailure(it.message ?: "Network error during bind")
    }
}
