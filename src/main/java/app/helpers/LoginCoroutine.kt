package app.helpers

import app.auth.LocaleUtils
import api.BaseResponse
import app.net.params.LogInParams

suspend fun login(phone: String) {
    val authCode = LocaleUtils.getInstance().getSavedLanguage()
    val model = LogInParams(phone)
    // Whatever put2 returns is discarded, so callers get no response here.
    authCode.put2<LogInParams, BaseResponse>(
        "https://api.example/app/chat/logIn",
        model, LogInParams.serializer(), BaseResponse.serializer())
}
