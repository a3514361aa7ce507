/*
 * Opens a web page for an answer's deep research result list, with the title bar hidden. The
 * constructor used sets kind, and that choice selects the branch in onClick.
 */
package app.ui.home

import ai.dorravex.app.WebActivity
import android.view.View

class DeepResearchClickListener : View.OnClickListener {
    private val data: ListItem
    private val kind: Int

    constructor(data: AnswerItem) {
        kind = 1
        this.data = data
    }

    constructor(data: BaseEntry, adapter: AIListAdapter) {
        kind = 0
        this.data = data
    }

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                data as BaseEntry
            }

            else -> {
                // The context comes from the clicked view, so the launch starts from whatever
                // hosts it.
                val context = view.context
                WebActivity.launch(
                    context,
                    "https://web.example/#/deepResearchResultList?deepResearchId=" + (data as AnswerItem).answerId,
                    showTitleBar = false
                )
            }
        }
    }
}
