/*
 * A list item holding a header's optional text, empty by default.
 */
package app.ui.home

data class RefsItemHeader(
    val content: String? = "",
) : ListItem()
