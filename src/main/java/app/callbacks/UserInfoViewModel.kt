/*
 * Fetches user info and publishes the wrapped Result as LiveData. Each getUserInfo call starts its
 * own coroutine in viewModelScope and replaces the previous value. onCleared cancels any request
 * still open for the URL.
 */
package app.callbacks

import api.DataResponse
import ai.dorravex.app.MyApplication
import settings.UserInfo
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class UserInfoViewModel(application: Application) : AndroidViewModel(application) {
    private val url = "https://adtapi.casehub.example/caseappcn/user/info"
    private val apiClient = (application as MyApplication).networkClient
    private val _userInfo = MutableLiveData<Result<DataResponse<UserInfo>>>()
    val userInfo: LiveData<Result<DataResponse<UserInfo>>> = _userInfo
    
    fun getUserInfo() {
        viewModelScope.launch {
            val result = apiClient.get(url, DataResponse.serializer(UserInfo.serializer()))
            // setValue needs the main thread, which holds here because viewModelScope dispatches
            // on the main dispatcher.
            _userInfo.value = result
        }
    }
    
    override fun onCleared() {
        apiClient.cancelRequest(url)
        super.onCleared()
    }
    
}
