package actions

import android.view.View
import android.widget.ProgressBar

/** Kind 6: a web page's load progress on its progress bar, hidden once the page has loaded. */
class CancelCallAction(val kind: Int, val target: Any) : (Int) -> Unit {
    override fun invoke(progress: Int) {
        val bar = target as ProgressBar
        bar.progress = progress
        bar.visibility = if (progress >= 100) View.GONE else View.VISIBLE
    }
}
