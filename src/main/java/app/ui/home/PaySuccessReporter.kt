/*
 * Reports a completed payment with a PUT carrying the user's outBillNo and transferBillNo (both
 * null when userInfo is null) and the given paymentId. The Boolean data from the response goes to
 * the optional callback, and any request failure is reported to it as false.
 */
package app.ui.home

import api.DataResponse
import kotlinx.serialization.builtins.serializer

suspend fun PaySuccessReporter(
    viewModel: AccountViewModel,
    paymentId: String,
    callback: ((Boolean) -> Unit)?
) {
    val apiClient = viewModel.apiClient
    val url = "https://api.example/app/pay/success"
    
    val transferBillNo = viewModel.userInfo?.transferBillNo
    val outBillNo = viewModel.userInfo?.outBillNo
    val params = PaySuccessParams(outBillNo,transferBillNo,paymentId)
    
    val requestSerializer = PaySuccessParams.serializer()
    val responseSerializer = DataResponse.serializer(Boolean.serializer())
    
    val result = apiClient.put(url, params, requestSerializer, responseSerializer)
    result.onSuccess { response ->
        callback?.invoke(response.data)
    }.onFailure {
        callback?.invoke(false)
    }
}
