/*
 * Posts the phone number to the phone verification endpoint and stores the result on the view
 * model. While the request runs, the number is kept in the view model's shared pendingPhones
 * collection. Both the add and the remove happen under phoneMutex, and the finally block removes
 * the number whether the request succeeds, fails or is cancelled.
 */
package ai.dorravex.app.ui.login

import api.BaseResponse

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.sync.withLock

class GetPhoneVerifyCodeCall(
    private val viewModel: LoginViewModel,
    private val phoneNumber: String
) {

    /**
     * If scope is cancelled before or after the post, the result is never written.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        // 使用互斥锁保护 pendingPhones 的访问
        viewModel.phoneMutex.withLock {
            if (!viewModel.pendingPhones.contains(phoneNumber)) {
                viewModel.pendingPhones.add(phoneNumber)
            }
        }
        try {
            // 检查协程是否已被取消
            scope.ensureActive()
            
            val requestBody = PhoneVerifyRequest(phone = phoneNumber)
            val result = viewModel.apiClient.post(
                viewModel.phoneVerifyUrl,
                requestBody,
                PhoneVerifyRequest.serializer(),
                BaseResponse.serializer()
            )
            
            // 再次检查协程是否已被取消
            scope.ensureActive()
            
            // 只有在协程未被取消时才更新状态
            viewModel.phoneVerifyResult.value = result
        } finally {
            // 使用互斥锁保护 pendingPhones 的访问
            viewModel.phoneMutex.withLock {
                viewModel.pendingPhones.remove(phoneNumber)
            }
        }
    }
}
