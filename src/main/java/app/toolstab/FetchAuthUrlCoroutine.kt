/*
 * Launches, in the view model's scope, a GET of the auth URL with the tools page source, and
 * stores the returned string data as the login state.
 */
package app.toolstab

import androidx.lifecycle.viewModelScope
import api.DataResponse
import kotlinx.serialization.builtins.serializer
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

internal fun ToolsTabViewModel.fetchAuthUrlCoroutine() :Job {
    return viewModelScope.launch {
        String.serializer()
        val result = repository.get(
            "${authUrl}?pageSource=registerlogin_app_tools",
            DataResponse.serializer(String.serializer())
        )
        // A failed request or null data leaves the login state unchanged.
        result.getOrNull()?.data?.let { token ->
            _loginState.value = token
        }
    }
}
