package listeners

import app.ui.home.SearchResultsDialogFragment
import ui.ScrollRunnable

/** The reference sheet's adapter callback (kind 10): the row it expanded is scrolled to the top of the list. */
class AdapterListener(private val kind: Int, private val target: Any) : (Int) -> Unit {
    override fun invoke(position: Int) {
        val fragment = target as SearchResultsDialogFragment
        val recyclerView = fragment.binding?.recyclerView ?: return
        fragment.scrollRunnable?.let { recyclerView.removeCallbacks(it) }
        fragment.scrollRunnable = ScrollRunnable(position, 2, fragment).also { recyclerView.post(it) }
    }
}
