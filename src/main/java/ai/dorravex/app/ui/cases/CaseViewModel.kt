/*
 * Fetches the user's information through ApiClient and publishes the outcome as LiveData for the
 * case screen. fetchUserInfo runs in viewModelScope, which cancels the request when the view model
 * is cleared.
 */
package ai.dorravex.app.ui.cases

import ai.dorravex.app.net.ApiClient
import ai.dorravex.app.net.ApiResponse
import ai.dorravex.app.ui.settings.UserInfo
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlin.Result
import kotlinx.coroutines.launch

class CaseViewModel : ViewModel() {
    private val apiClient = ApiClient()
    private val accountId = AccountId

    private val _userInfo = MutableLiveData<Result<ApiResponse<UserInfo>>>()
    val userInfo: LiveData<Result<ApiResponse<UserInfo>>> = _userInfo

    fun fetchUserInfo() {
        viewModelScope.launch {
            val result = apiClient.request(accountId, ApiResponse.serializer(UserInfo.serializer()))
            // The Result carries either the parsed response or the failure, and observers receive
            // both.
            _userInfo.value = result
        }
    }
}
