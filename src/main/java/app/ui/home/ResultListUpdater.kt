/*
 * Puts the results into the host fragment's chat adapter, scrolls to the last item and posts
 * FragmentActionRunnable with argument 4 after 200 ms; with no results, it shows the view model's
 * current list instead.
 */
package app.ui.home

class ResultListUpdater(
    private val host: HomeFragment,
    private val results: List<ListItem>
){
    suspend fun update() {
        val adapter = host.chatAdapter ?: return
        if (results.isNotEmpty()) {
            adapter.setItems(results)
            host.scrollToLastItem()
            host.binding?.recyclerView?.postDelayed(FragmentActionRunnable(host, 4), 200)
        } else {
            // No new results: fall back to the items the view model already holds
            @Suppress("UNCHECKED_CAST")
            val list = (host.getHomeViewModel().listItems.d() as List<ListItem>?)
            if (list.isNullOrEmpty()) {
                adapter.setItems(emptyList())
            } else {
                adapter.setItems(list)
            }
        }
    }
}
