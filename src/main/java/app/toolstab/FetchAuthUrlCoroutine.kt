package app.toolstab

import androidx.lifecycle.viewModelScope
import api.DataResponse
import app.serializers.initStringSerializer
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.raldenor.c0_2

internal fun ToolsTabViewModel.fetchAuthUrlCoroutine() :Job {
    return viewModelScope.launch {
        // Touches the string serializer before it is passed on the next line.
        String.initStringSerializer()
        val result = repository.get(
            "${authUrl}?pageSource=registerlogin_app_tools",
            DataResponse.serializer(c0_2.a)
        )
        // A failed request or a null data field leaves the login state unchanged.
        result.getOrNull()?.data?.let { token ->
            _loginState.value = token
        }
    }
}
