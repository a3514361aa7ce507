/*
 * Sends the device id and authorization code to the server and reports the result through exactly
 * one callback.
 */
package ai.dorravex.app.ui.home

import ai.dorravex.app.net.ChatListResponse

suspend fun RedPacketViewModel.bindWeChat(
    deviceId: String,
    code: String,
    onSuccess: () -> Unit,
    onFailure: (String) -> Unit
) {
    val response = apiClient.post<BindWeChatRequest, ChatListResponse>(
        url = "https://api.service.example/app/openid/get",
        body = BindWeChatRequest(deviceId = deviceId, code = code),
        requestSerializer = BindWeChatRequest.serializer(),
        responseSerializer = ChatListResponse.serializer()
    )
    // Server rejection and transport failure both reach onFailure, each with its own fallback text
    // when no message is present.
    response.onSuccess {
        if (it.isSuccess()) {
            onSuccess()
        } else {
            onFailure(it.message ?: "Bind failed")
        }
    }.onFailure {
        onFailure(it.message ?: "Network error during bind")
    }
}
