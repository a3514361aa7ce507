/*
 * Restarts the search on every edit. It cancels the previous search job and launches a new one in
 * the fragment's lifecycleScope that resets the phase and requests page 1 with the current text,
 * so an earlier request can be cancelled only at its suspension points.
 */
package app.ui.home

import android.text.Editable
import android.text.TextWatcher
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class QueryTextWatcher(private val fragment: ChatShareDialog) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        fragment.searchJob?.cancel()
        fragment.searchJob =
            fragment.lifecycleScope.launch {
                // Reload the first page filtered by the typed text
                fragment.viewModelProvider.value.run {
                    phase = 1
                    currentContent = s?.toString().orEmpty()
                    sendChatRequest(1, fragment.pageSize, currentContent, this, true)
                }
            }
    }
}
