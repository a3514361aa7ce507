package app.login

import ai.dorravex.app.MyApplication
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import api.DataResponse
import ai.dorravex.app.net.NetworkClient
import app.auth.TokenData
import app.auth.TokenParams
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * Request work is launched in viewModelScope, so it is cancelled when this view model is cleared.
 */
class AuthViewModel(application: Application) : AndroidViewModel(application) {

    // 网络请求客户端
    internal val repository: NetworkClient =
        (getApplication<Application>() as MyApplication).networkClient

    val emailCheckResult = MutableLiveData<Result<Any?>>()

    val registerResult = MutableLiveData<Result<Any?>>()

    val verificationCodeResult = MutableLiveData<Result<Any?>>()

    /**
     * This is an alias of verificationCodeResult, not a copy. The same holds for loginLiveData,
     * validateLiveData and inviteCodeLiveData.
     */
    val verificationCodeLiveData = verificationCodeResult

    val resetPasswordResult = MutableLiveData<Result<DataResponse<TokenData>>>()

    val createPostResult = MutableLiveData<Result<DataResponse<TokenData>>>()

    val loginResult = MutableLiveData<Result<Any?>>()

    val loginLiveData = loginResult

    internal val pendingRequests = mutableSetOf<String>()
    internal val requestLock = Mutex()

    // 校验结果
    val validateResult = MutableLiveData<Result<Any?>>()

    val validateLiveData = validateResult

    val inviteCodeResult = MutableLiveData<Result<DataResponse<Boolean>>>()

    val inviteCodeLiveData = inviteCodeResult

    val checkEmailUrl = "https://api.service.example/app/user/checkEmailAddr"

    val tokenUrl = "https://api.service.example/app/auth/token"

    val emailCodeUrl = "https://api.service.example/app/auth/emailVerificationCode"

    val mobileCodeUrl = "https://api.service.example/app/auth/mobileVerificationCode"

    val resetPasswordUrl = "https://api.service.example/app/user/resetPassword"

    val registerUrl = "https://api.service.example/app/user/register"

    /**
     * Launches SendVerifyCodeAction and returns at once without waiting for it.
     */
    fun checkEmail(email: String) {
        viewModelScope.launch {
            SendVerifyCodeAction(this@AuthViewModel, email).execute()
        }
    }

    /** Signs in with the given params (CreatePostLambda); the result goes to registerResult. */
    suspend fun requestToken(params: TokenParams) = viewModelScope.CreatePostLambda(this, params)

    // 发送验证码
    fun sendVerificationCode(email: String, type: String) {
        // Params are filled before launching, so the coroutine gets fixed values.
        val params = VerifyCodeParams(email, type).apply {
            this.email = email
            this.type = type
        }
        viewModelScope.launch {
            this@AuthViewModel.SendCodeLambda(this@AuthViewModel, params)
        }
    }

    /** Registers with the emailed code (RegisterLambda); the result goes to createPostResult. */
    suspend fun createPost(request: CreatePostRequest) = RegisterLambda(this, request).invoke(viewModelScope)

    /** Signs in with a phone and its SMS code (CreatePostStateLambda); the result goes to validateResult. */
    fun login(params: TokenParams) { viewModelScope.launch { CreatePostStateLambda(this@AuthViewModel, params) } }

    /** Asks for an SMS code (PendingRequestLambda); the result goes to loginResult. */
    fun sendVerificationCode(phone: String) { viewModelScope.launch { PendingRequestLambda(phone, this@AuthViewModel) } }

    /** Checks an invite code (ValidateInviteCodeLambda); the result goes to inviteCodeResult. */
    fun verifyInviteCode(code: String) { viewModelScope.launch { ValidateInviteCodeLambda(code, this@AuthViewModel).invoke() } }

    /** Resets the password with the emailed code (ResetPasswordLambda); the result goes to resetPasswordResult. */
    fun resetPassword(request: ResetPasswordRequest) { viewModelScope.launch { ResetPasswordLambda(this@AuthViewModel, request).invoke() } }

    val isPhoneEmpty = MutableLiveData<Boolean>()

    val isSendingMsg = MutableLiveData<Boolean>()

    val phoneLoginSuccess = MutableLiveData<Boolean>()
}
