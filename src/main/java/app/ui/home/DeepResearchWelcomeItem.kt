/*
 * A list row holding a nullable description and a list of questions.
 */
package app.ui.home

data class DeepResearchWelcomeItem(
    val desc: String?,
    val questions: List<DeepResearchWelcomeQuestion>
) : ListItem()
