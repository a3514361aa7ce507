package ai.dorravex.app.ui.tools

import ai.dorravex.app.net.ApiClient
import ai.dorravex.app.net.ApiResponse
import ai.dorravex.app.ui.settings.UserInfo
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.serializer

class ToolsViewModel : ViewModel() {

    /**
     * Must be assigned before either fetch runs; otherwise reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var apiClient: ApiClient
    // The two requests' URLs, the doctor auth token's and the user info's, as the tools tab asks them.
    private var refreshToken: String = "https://adtapi.example/api/auth/doctorAuth?pageSource=registerlogin_app_tools"
    private var accessToken: String = "https://adtapi.example/api/user/info"

    val doctorAuth = MutableLiveData<String>()
    val userInfo = MutableLiveData<Result<ApiResponse<UserInfo>>>()

    val tokenState = MutableLiveData<String>()
    val errorState = MutableLiveData<String>()

    fun fetchDoctorAuth() {
        viewModelScope.launch {
            val token = apiClient.request(
                refreshToken,
                ApiResponse.serializer(String.serializer())
            ).getOrNull()
            // A token opens the tools page with it (tokenState); a failed request or a null token leaves
            // doctorAuth at its previous value and opens the page without one (errorState).
            token?.token?.let { doctorAuth.value = it; tokenState.value = it } ?: run { errorState.value = "" }
        }
    }

    fun fetchUserInfo() {
        viewModelScope.launch {
            // The whole Result is published, so observers get failures as well as successes;
            // viewModelScope runs on the main thread, so setting value directly is allowed.
            userInfo.value = apiClient.request(
                accessToken,
                ApiResponse.serializer(UserInfo.serializer())
            )
            // The tools page waits for the user info, then for the doctor auth token.
            fetchDoctorAuth()
        }
    }
}
