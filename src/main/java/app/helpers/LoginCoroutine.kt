package app.helpers

import app.auth.LocaleUtils
import api.BaseResponse
import app.net.params.LogInParams

suspend fun login(phone: String) {
    val authCode = LocaleUtils.getInstance().networkClient
    val model = LogInParams(phone)
    // Whatever put returns is discarded, so callers get no response here.
    authCode.put<BaseResponse, LogInParams>(
        "https://api.example/app/chat/logIn",
        model, LogInParams.serializer(), BaseResponse.serializer())
}
