/*
 * Posts appId to the chat logIn endpoint through the application's shared network client and
 * ignores the decoded BaseResponse it returns.
 */
package ai.dorravex.app.utils

import ai.dorravex.app.MyApplication
import api.BaseResponse
import app.net.params.LogInParams

suspend fun loginWithAppId(
    appId: String,
) {
    val net = MyApplication.instance.networkClient
    net.post(
        "https://api.service.example/medseekcn/chat/logIn",
        LogInParams(appId),
        LogInParams.serializer(),
        BaseResponse.serializer()
    )
}
