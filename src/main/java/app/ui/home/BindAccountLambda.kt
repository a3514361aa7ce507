/*
 * Posts the code and state as BindWeChatParams and calls onSuccess only for a successful response,
 * otherwise onError with the server message, the exception message or a fixed fallback.
 */
package app.ui.home

import api.BaseResponse

/**
 * 绑定账户方法
 */
internal suspend fun AccountViewModel.bindAccount(code: String?, state: String, onSuccess: () -> Any?, onError: (String) -> Unit) {
    val result = apiClient.post<BaseResponse, BindWeChatParams>(
        "https://api.example/openid/get",
        BindWeChatParams(code, state),
        BindWeChatParams.serializer(),
        BaseResponse.serializer(),
    )
    result.onSuccess { response ->
        if (response.isSuccess()) {
            onSuccess()
        } else {
            onError(response.msg ?: "Bind failed")
        }
    }.onFailure { error ->
        onError(error.message ?: "Network error during bind")
    }
}
