/*
 * Models one answer row of the home chat list. The constructor takes the server's content, ids and
 * numeric status codes, and the mutable body fields start empty or false so other code can fill
 * them in after construction.
 */
package app.ui.home

import android.text.Spanned

data class AnswerItem(
    var content: String?,
    var answerId: String?,
    var state: Int,
    var citationCount: Int,
    var referenceCount: Int,
    var statusPhase: Int,
    var agent: Int? = 1,
    var deepResearch: Int = 0,
    var deepResearchStage: Int = 0,
    val deepResearchStatus: Int = 0,
) : ListItem() {
    var contentSpanned: Spanned? = null

    var showReferences: Boolean = false

    var showAgent: Boolean = false

    var hasCitation: Boolean = false

    var isDeepResearch: Boolean = false

    var userText: String? = null
}
