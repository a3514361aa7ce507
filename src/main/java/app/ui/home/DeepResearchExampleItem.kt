package app.ui.home

/**
 * Deep Research example item.
 */
data class DeepResearchExampleItem(
    val id: Int,
    val content: String
) : ListItem()
