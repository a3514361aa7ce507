/*
 * Pull-to-refresh listener that reloads the dashboard list by calling loadLiteReadLogged with the
 * fragment's view model inside viewModelScope, so the load is cancelled if that view model is
 * cleared.
 */
package app.ui.dashboard

import ai.dorravex.app.ui.dashboard.LiteReadFragment
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

class RefreshListener(private val fragment: LiteReadFragment) : OnRefreshListener {
        override fun onRefresh(refreshLayout: RefreshLayout) {
            val viewModel = fragment.viewModel
            viewModel.viewModelScope.launch {
                loadLiteReadLogged(viewModel)
            }
        }
    }
