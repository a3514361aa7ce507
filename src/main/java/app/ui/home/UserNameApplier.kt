/*
 * Applies a typed user name after a 500 ms wait, resetting the view model's paging to page 1 and
 * starting that page's request.
 */
package app.ui.home

import android.text.Editable
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class UserNameApplier(private val host:ChatShareDialog,private val input:Editable?) {

    suspend fun apply(){
        // Cancelling the calling coroutine during this wait skips the whole update.
        delay(500)
        val viewModel = host.viewModelProvider.value
        val pageSize = host.pageSize
        // A null input becomes the text "null".
        val userName = input.toString()
        viewModel.userPage = 1
        viewModel.userName = userName
        // The request runs in viewModelScope, so it is not tied to the caller's coroutine.
        viewModel.viewModelScope.launch {
            viewModel.requestUserList(1, pageSize, userName, true)
        }
    }
}
