/*
 * Holds the endpoints, the network client taken from the application, and two live data values the
 * fragment observes: the auth token string, starting empty, and the user info result, starting
 * unset.
 */
package app.toolstab

import ai.dorravex.app.MyApplication
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import api.DataResponse
import settings.UserInfo

class ToolsTabViewModel(application: Application) : AndroidViewModel(application) {
    val authUrl = "https://adtapi.example/api/auth/doctorAuth"
    val userInfoUrl = "https://adtapi.example/api/user/info"
    /**
     * Casting fails with a ClassCastException if the application is not a MyApplication.
     */
    internal val repository = (application as MyApplication).networkClient

    val loginState: MutableLiveData<String> get() = _loginState
    val _loginState = MutableLiveData<String>("")

    val userInfo: MutableLiveData<Result<DataResponse<UserInfo>>> get() = _userInfo
    val _userInfo = MutableLiveData<Result<DataResponse<UserInfo>>>()

    /**
     * Cancels the auth request by its full URL (with its page source) whenever the view model is cleared.
     */
    override fun onCleared() {
        repository.cancelRequest("${authUrl}?pageSource=registerlogin_app_tools")
    }
}
