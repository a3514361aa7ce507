package app.ui.home

import ai.dorravex.app.MyApplication
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.C_2
import androidx.lifecycle.viewModelScope
import ai.dorravex.app.net.NetworkClient
import app.helpers.AppUtils
import kotlinx.coroutines.launch

class ChatViewModel(application: Application) : AndroidViewModel(application) {

    val pageNum = 1
    /**
     * pageNum 1 with size 999 fetches the history as a single page.
     */
    val pageSize = 999

    val historyUrl: String = "https://api.example/app/chat/history"
    val userInfoUrl: String = "https://api.example/app/user/info"

    internal val apiClient: NetworkClient =
        (application as MyApplication).networkClient

    val messages: C_2<List<Any>> = C_2()

    val statusView: C_2<Int> = C_2<Int>().apply { i(0) }
    /**
     * This is the same instance as statusView, which starts at 0.
     */
    val observableStatus: C_2<Int> = statusView

    fun loadChatHistory() {
        // Logged-out users get an empty list and no request is made.
        if (!AppUtils.isLoggedIn()) {
            messages.g(emptyList<Any>())
            return
        }

        val content = ChatHistoryParams().apply {
            this.pageNum = this@ChatViewModel.pageNum
            this.size = pageSize
            this.assistantId = -1
        }
        viewModelScope.launch {
            ChatHistoryGrouper(this@ChatViewModel, content).invoke()
        }
    }
}
