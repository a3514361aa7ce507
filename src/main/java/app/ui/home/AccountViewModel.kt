/*
 * Holds account and payment calls for a screen; each runs in viewModelScope, so it stops when the
 * ViewModel is cleared, and reports back only through the callbacks passed in. Payment steps share
 * userInfo: verifyAccountBinding needs its outBillNo and transferBillNo already set, or it answers
 * false at once without starting any work. fetchOpenId makes its request inline, while the rest
 * delegate to bindAccount or to helper objects built with this ViewModel.
 */
package app.ui.home

import ai.dorravex.app.MyApplication
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import ai.dorravex.app.net.NetworkClient
import api.DataResponse
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.serializer

/**
 * 账号相关 ViewModel。
 */
class AccountViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Resolved on first use from MyApplication.instance, so the client is read when a request is
     * made, not when the ViewModel is built.
     */
    internal val apiClient: NetworkClient by lazy { MyApplication.instance.networkClient }

    /** 预支付响应 */
    var userInfo: PrePayResponse? = null

    fun loginWithCode(
        orderNo: String?,
        code: String,
        onSuccess: () -> Any?,
        onFailure: (String) -> Unit
    ) {
        viewModelScope.launch {
            bindAccount(
                orderNo,
                code,
                onSuccess,
                onFailure
            )
        }
    }

    /** 账单号缺失时直接回调 false */
    fun verifyAccountBinding(
        state: String,
        onCheckComplete2: ((Boolean) -> Unit)?
    ) {
        val effectiveOutBillNo = userInfo?.outBillNo
        // Both bill numbers are required; a null userInfo makes both checks true, so the callback
        // gets false and no coroutine starts.
        if (effectiveOutBillNo.isNullOrEmpty() ||
            userInfo?.transferBillNo.isNullOrEmpty()
        ) {
            onCheckComplete2?.invoke(false)
            return
        }
        viewModelScope.launch {
            PaySuccessReporter(this@AccountViewModel, state, onCheckComplete2)
        }
    }

    fun submitTask(
        payType: Int,
        taskCode: String,
        itemName: Int,
        onSuccess: (PrePayResponse) -> Unit,
        onFailure: (String) -> Unit
    ) {
        viewModelScope.launch {
            PrePayLambda(
                itemName,
                this@AccountViewModel,
                payType,
                taskCode,
                onSuccess,
                onFailure
            )()
        }
    }

    /** The new-year reward balance (RewardFetchLambda): onBalance gets it, onError the failure. */
    fun refs(onBalance: (Any?) -> Unit, onError: (String) -> Unit) {
        viewModelScope.launch { RewardFetchLambda(this@AccountViewModel, onBalance, onError) }
    }

    /**
     * 获取微信 OpenID。
     * <p>
     * 当返回 body 中 data="" 时，回调 onBindWeChat 进行绑定。
     */
    fun fetchOpenId(
        onSuccess: (String) -> Unit,
        onFailure: (String) -> Unit,
        onBindWeChat: () -> Any?
    ) {
        viewModelScope.launch {
            val result = apiClient.get(
                "https://api.example/service/openid/get",
                DataResponse.serializer(String.serializer())
            )
            // Two levels of failure both end in onFailure: a body whose isSuccess is false passes
            // its msg, and a failed request passes the exception's message. Only a successful body
            // chooses between onSuccess and onBindWeChat, by whether data is empty.
            if (result.isSuccess) {
                val response = result.getOrThrow()
                if (response.isSuccess()) {
                    val openId = response.data
                    if (openId.isNotEmpty()) {
                        // data 非空：直接获取到 openId
                        onSuccess(openId)
                    } else {
                        // data 为空字符串：需要绑定微信
                        onBindWeChat()
                    }
                } else {
                    onFailure(response.msg ?: "Unknown error")
                }
            }
            val e = result.exceptionOrNull()
            if (e != null) {
                onFailure(e.message ?: "Network error")
            }
        }
    }
}
