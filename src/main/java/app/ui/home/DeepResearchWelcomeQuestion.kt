/*
 * One question entry: an integer id and its text.
 */
package app.ui.home

data class DeepResearchWelcomeQuestion(
    val id: Int,
    val text: String
)
