/*
 * Holds the home chat screen's state: the history list in messages, a shared status flag, the
 * shown tab index, and the URLs and paging values for requests. loadChatHistory clears the list
 * for a logged-out user. Otherwise it builds a ChatHistoryParams and runs groupChatHistory in
 * viewModelScope.
 */
package app.ui.home

import ai.dorravex.app.MyApplication
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import ai.dorravex.app.net.NetworkClient
import app.helpers.AppUtils
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicInteger

class ChatViewModel(application: Application) : AndroidViewModel(application) {

    val pageNum = 1
    /**
     * With pageNum 1, this size asks for the history as one large page.
     */
    val pageSize = 999

    val historyUrl: String = "https://api.example/app/chat/history"
    val userInfoUrl: String = "https://api.example/app/user/info"

    /** The shown bottom tab: 0 home, 1 tools, 2 case, 3 settings. */
    val tabIndex = AtomicInteger(0)

    /**
     * The cast requires the Application to be MyApplication, and constructing the model fails with
     * a ClassCastException otherwise.
     */
    internal val apiClient: NetworkClient =
        (application as MyApplication).networkClient

    val messages: MutableLiveData<List<Any>> = MutableLiveData()

    /**
     * postValue sets false later on the main thread, so value can read null until that runs.
     */
    val statusView: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { postValue(false) }
    /**
     * This is the same instance as statusView, which starts at false.
     */
    val observableStatus: MutableLiveData<Boolean> = statusView

    /** Clears the drawer's history list ("History cleared"). */
    fun setMessages() {
        messages.value = emptyList()
    }

    fun loadChatHistory() {
        if (!AppUtils.isLoggedIn()) {
            // setValue here and in setMessages must be called on the main thread.
            messages.setValue(emptyList<Any>())
            return
        }

        val content = ChatHistoryParams().apply {
            this.pageNum = this@ChatViewModel.pageNum
            this.size = pageSize
            this.assistantId = -1
        }
        // The history request is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            groupChatHistory(this, this@ChatViewModel, content)
        }
    }
}
