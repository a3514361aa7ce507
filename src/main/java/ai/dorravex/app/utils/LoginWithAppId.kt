package ai.dorravex.app.utils

import ai.dorravex.app.MyApplication
import ai.dorravex.app.net.ChatListResponse
import model.LoginRequest

suspend fun loginWithAppId(
    appId: String,
) {
    // The response is parsed but not returned. Callers get nothing back and learn of failure only
    // if post throws.
    val net = MyApplication.appContext().apiClient()
    net.post(
        "https://api.service.example/medseekcn/chat/logIn",
        LoginRequest(appId),
        LoginRequest.serializer(),
        ChatListResponse.serializer()
    )
}
