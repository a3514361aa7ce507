/*
 * Sends a pre-payment request for a product and phone number, then reports the outcome through one
 * of two callbacks. A positive type selects the invite body, which also carries the type; zero or
 * a negative type sends the plain body. Both bodies include a device identifier read from the MMKV
 * store named uuid, or an empty string when none is stored.
 */
package app.ui.home

import api.DataResponse
import com.tencent.mmkv.MMKV

class PrePayLambda(
    private val type: Int,
    private val viewModel: AccountViewModel,
    private val productId: Int,
    private val phone: String,
    private val onSuccess: (PrePayResponse) -> Unit,
    private val onError: (String) -> Unit
) {
    suspend operator fun invoke() {
        val result = if (type <= 0) {
            viewModel.apiClient.put<DataResponse<PrePayResponse>, PrePayParams>(
                url = "https://api.example/app/pay/pre",
                body = PrePayParams(
                    productId,
                    phone,
                    MMKV.mmkvWithID("uuid").decodeString("oaid_md5", null).orEmpty()
                ),
                bodySerializer = PrePayParams.serializer(),
                responseType = DataResponse.Companion.serializer(PrePayResponse.serializer()),
            )
        } else {
            viewModel.apiClient.put<DataResponse<PrePayResponse>, PrePayParamsWithInvite>(
                url = "https://api.example/app/pay/pre",
                body = PrePayParamsWithInvite(
                    productId,
                    type,
                    phone,
                    MMKV.mmkvWithID("uuid").decodeString("oaid_md5", null).orEmpty()
                ),
                bodySerializer = PrePayParamsWithInvite.serializer(),
                responseType = DataResponse.Companion.serializer(PrePayResponse.serializer()),
            )
        }

        result.onSuccess { response ->
            if (response.isSuccess()) {
                val data = response.data
                // The response data is stored as the view model's userInfo before onSuccess runs,
                // so the callback already sees it.
                viewModel.userInfo = data
                onSuccess(data)
            } else {
                // A reply that arrives but fails isSuccess is reported with its msg, or a fixed
                // fallback text when msg is null.
                onError(response.msg ?: "PrePay failed")
            }
        }

        result.onFailure { e ->
            onError(e.message ?: "Network error during prePay")
        }
    }
}
