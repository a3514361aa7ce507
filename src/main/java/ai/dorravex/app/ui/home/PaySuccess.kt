/*
 * Reports a payment's final state to the server with the ids saved by prePay and tells the
 * optional callback whether it was accepted.
 */
package ai.dorravex.app.ui.home

import ai.dorravex.app.net.ApiResponse
import kotlinx.serialization.builtins.serializer

/**
 * 支付成功回传。
 */
suspend fun RedPacketViewModel.paySuccess(
    state: String,
    onComplete: ((Boolean) -> Unit)? = null
) {
    // This is null until prePay succeeds; both ids are then sent as null.
    val result = prePayResult
    val response = apiClient.post<PaySuccessRequest, ApiResponse<Boolean>>(
        url = "https://api.service.example/app/pay/success",
        body = PaySuccessRequest(
            transId = result?.transId,
            tmpTransId = result?.tmpTransId,
            state = state
        ),
        requestSerializer = PaySuccessRequest.serializer(),
        responseSerializer = ApiResponse.serializer(Boolean.serializer())
    )
    response
        .onSuccess { onComplete?.invoke(it.data) }
        .onFailure { 
            // A transport failure reports false.
            onComplete?.invoke(false) 
        }
}
