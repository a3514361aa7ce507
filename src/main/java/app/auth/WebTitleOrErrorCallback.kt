/*
 * Handles a string result in WebActivity: type 0 uses it as the page title, and other types show
 * it as an error toast and reply to the page.
 */
package app.auth

import ai.dorravex.app.WebActivity
import android.widget.TextView
import app.helpers.UiHelpers

class WebTitleOrErrorCallback(private val activity: WebActivity, private val type: Int) : (String?) -> Unit {
    override fun invoke(error: String?) {
        when (type) {
            0 -> {
                // A non-empty title extra from the intent wins, and the page text is ignored.
                val hasTitle = activity.intent.getStringExtra("KEY_TITLE")?.isNotEmpty() == true
                // A value starting with "http" clears the title instead of showing a URL.
                if (!hasTitle && !error.isNullOrEmpty()) {
                    (activity.binding.titleBar.tvTitle as TextView).text = if (error.startsWith("http")) null else error
                }
            }
            else -> {
                // A null message throws here for any non-zero type.
                UiHelpers.showToast(activity, error!!)
                // The page gets "{}" and the awaiting flag is cleared, even though this is the
                // error path.
                activity.jsCallback?.onCallBack("{}")
                activity.awaitingCallback = false
            }
        }
    }
}
