/*
 * Asks the server for the stored openid and routes the caller to WeChat binding when it is empty,
 * or to onSuccess with the openid otherwise.
 */
package ai.dorravex.app.ui.home

import ai.dorravex.app.net.ApiResponse
import kotlinx.serialization.builtins.serializer

suspend fun RedPacketViewModel.withdrawRedPacket(
    onBindWeChat: () -> Unit,
    onSuccess: (String) -> Unit,
    onFailure: (String) -> Unit
) {
    val response = apiClient.get<ApiResponse<String>>(
        url = "https://api.service.example/app/openid/get",
        responseSerializer = ApiResponse.serializer(String.serializer())
    )
    response.onSuccess {
        val openid = it.data
        if (it.isSuccess()) {
            // 没有 openid 时需先绑定微信
            if (openid.isEmpty()) onBindWeChat() else onSuccess(openid)
        } else {
            // Server rejection and network failure both go to onFailure, each with its own
            // fallback text.
            onFailure(it.message ?: "Unknown error")
        }
    }.onFailure {
        onFailure(it.message ?: "Network error")
    }
}
