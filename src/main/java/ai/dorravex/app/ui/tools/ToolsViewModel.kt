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
    private var refreshToken: String = ""
    private var accessToken: String = ""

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
            // A failed request or a null token leaves doctorAuth at its previous value.
            token?.token?.let { doctorAuth.value = it }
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
        }
    }
}
