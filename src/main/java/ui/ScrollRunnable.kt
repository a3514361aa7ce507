/*
 * Smooth-scrolls a search-results dialog's list to the given position, then clears the fragment's
 * stored scrollRunnable reference. Every mode value takes the same branch, so target must be a
 * SearchResultsDialogFragment or the cast throws.
 */
package ui

import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import scroll.SnapSmoothScroller
import app.ui.home.SearchResultsDialogFragment

// mode 决定 target 的类型以及要执行的操作
public class ScrollRunnable(val position: Int, val mode: Int, val target: Any?) : Runnable {
    override fun run() {
        when (mode) {
            else -> {
                val fragment = target as SearchResultsDialogFragment
                val binding = fragment.binding
                if (binding != null) {
                    // The as? cast yields null for any other layout manager type, and then no
                    // scroll starts.
                    val layoutManager = binding.recyclerView.layoutManager as? LinearLayoutManager
                    layoutManager?.let { lm ->
                        val smoother: RecyclerView.SmoothScroller = SnapSmoothScroller(fragment.requireContext(), 2)
                        smoother.targetPosition = position
                        lm.startSmoothScroll(smoother)
                        Log.d("ReferenceBottomSheet", "平滑滚动到位置: $position（条目顶部对齐列表顶部）")
                    }
                }
                // Cleared whether or not a scroll was started.
                fragment.scrollRunnable = null
            }
        }
    }
}
