/*
 * Runs one of several HomeFragment UI steps, chosen by an integer code, as a Runnable that can be
 * posted to a view or handler. Codes other than 1, 2 and 3 all call scrollToLastItem.
 */
package app.ui.home

import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import app.helpers.AppUtils

class FragmentActionRunnable(
    private val fragment: HomeFragment,
    private val action: Int
) : Runnable {

    override fun run() {
        when (action) {
            // 0: scrollToLastItem()
            0 -> fragment.scrollToLastItem()

            // 1: hideKeyboard() —— AppUtils.hideKeyboard(v)
            1 -> {
                // Action 1 requires binding to be non-null when the runnable runs; a null binding
                // throws here.
                val v: EditText = fragment.binding!!.etAskQuestion
                AppUtils.hideKeyboard(v)
            }

            // 2: 仅当 binding != null 时调用 adjustInputLayout()
            2 -> {
                if (fragment.binding != null) fragment.adjustInputLayout()
            }

            // 3: 向最后一项滚动
            3 -> {
                val rv = fragment.binding?.chatList
                val adapter = fragment.chatAdapter
                if (rv != null && adapter != null) {
                    // An empty adapter gives lastIndex -1, so nothing scrolls; with 5 items
                    // lastIndex is 4.
                    val lastIndex = adapter.items.size - 1
                    if (lastIndex >= 0) {
                        val lm = rv.layoutManager as? LinearLayoutManager
                        if (lm != null) {
                            val lastVisible = lm.P0()
                            // When the layout manager's value equals lastIndex, scrollBy with
                            // Int.MAX_VALUE moves down as far as the content allows; otherwise h0
                            // is called with lastIndex.
                            if (lastVisible == lastIndex) {
                                val dy = Int.MAX_VALUE
                                rv.scrollBy(0, dy)
                            } else {
                                rv.h0(lastIndex)
                            }
                        } else {
                            rv.h0(lastIndex)
                        }
                    }
                }
            }

            // 兜底：未知 action，等价于 scrollToLastItem()
            else -> fragment.scrollToLastItem()
        }
    }
}
