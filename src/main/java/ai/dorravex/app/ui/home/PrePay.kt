/*
 * Creates a payment order on the server with either a plain or an invite body and saves the result
 * on the view model for a later paySuccess call.
 */
package ai.dorravex.app.ui.home

import ai.dorravex.app.net.ApiResponse
import com.tencent.mmkv.MMKV

suspend fun RedPacketViewModel.prePay(
    inviteeId: Int, // <= 0 为不带 inviteeId
    amount: Int,
    taskCode: String,
    onSuccess: (PrePayResult) -> Unit,
    onFailure: (String) -> Unit
) {
    // inviteeId 0 selects the plain body and 42 the invite body; both go to the same address.
    val response: Result<ApiResponse<PrePayResult>> = if (inviteeId <= 0) {
        // Case 1: 不带 inviteeId 的 taskcode
        val kv = MMKV.mmkvWithID("uuid")
        // A missing oaid_md5 entry is sent as an empty string.
        val oaidMd5 = kv.decodeString("oaid_md5", null) ?: ""
        apiClient.post(
            url = "https://api.service.example/app/pay/pre",
            body = PrePayRequest(amount, taskCode, oaidMd5),
            requestSerializer = PrePayRequest.serializer(),
            responseSerializer = ApiResponse.serializer(PrePayResult.serializer())
        )
    } else {
        // Case 2: 带 inviteeId 的 taskcode
        val kv = MMKV.mmkvWithID("uuid")
        val oaidMd5 = kv.decodeString("oaid_md5", null) ?: ""
        // This constructor takes taskCode before amount, unlike PrePayRequest.
        apiClient.post(
            url = "https://api.service.example/app/pay/pre",
            body = PrePayInviteRequest(taskCode, amount, inviteeId, oaidMd5),
            requestSerializer = PrePayInviteRequest.serializer(),
            responseSerializer = ApiResponse.serializer(PrePayResult.serializer())
        )
    }

    response
        .onSuccess {
            if (it.isSuccess()) {
                // The result is saved before the callback, so paySuccess called from it sees the
                // new ids.
                prePayResult = it.data
                onSuccess(it.data)
            } else {
                onFailure(it.message ?: "PrePay failed")
            }
        }
        .onFailure { onFailure(it.message ?: "Network error during prePay") }
}
