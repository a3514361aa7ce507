/*
 * Dispatches clicks in the feedback dialog on an action code fixed at construction: 0 calls the
 * fragment's Z, 1 to 3 toggle the first to third options, and any other code toggles the fourth.
 */
package app.ui.home

import android.view.View
import android.widget.CheckedTextView

class FilterToggleListener(
    private val fragment: FeedbackDialogFragment,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            0 -> fragment.Z()
            // Each toggle runs before updateSubmitEnabled, so that call sees the new check state;
            // binding!! throws if the dialog's binding has already been cleared.
            1 -> (fragment.binding!!.firstOption as CheckedTextView).apply { toggle() }.also { fragment.updateSubmitEnabled() }
            2 -> (fragment.binding!!.secondOption as CheckedTextView).apply { toggle() }.also { fragment.updateSubmitEnabled() }
            3 -> (fragment.binding!!.thirdOption as CheckedTextView).apply { toggle() }.also { fragment.updateSubmitEnabled() }
            else -> (fragment.binding!!.fourthOption as CheckedTextView).apply { toggle() }.also { fragment.updateSubmitEnabled() }
        }
    }
}
