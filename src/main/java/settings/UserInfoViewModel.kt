package settings

import ai.dorravex.app.MyApplication
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class UserInfoViewModel(application: Application) : AndroidViewModel(application) {

    val userInfoUrl:String = "https://api.service.example/medseekcn/user/info"
    val logOffUrl:String = "https://api.service.example/medseekcn/auth/logOff"

    /**
     * Throws ClassCastException at construction unless the Application is MyApplication.
     */
    internal val api = (application as MyApplication).networkClient

    /**
     * Both are typed Any, so observers must cast the response they receive.
     */
    val userInfo = MutableLiveData<Any>()
    val logOffResult = MutableLiveData<Any>()

    /** GET user info (FetchUserInfoLambda): the user id saved, the result posted to userInfo. */
    fun fetchUserInfo() { viewModelScope.launch { FetchUserInfoLambda(this@UserInfoViewModel)(this) } }

    /** POST log off with the refresh token (LogOffLambda): the result posted to logOffResult. */
    suspend fun logOff(params: LogOffParams) = coroutineScope { LogOffLambda(this@UserInfoViewModel, params.refreshToken)(this) }

    override fun onCleared() {
        api.cancelRequest(userInfoUrl)
    }

}
