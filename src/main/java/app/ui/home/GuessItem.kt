/*
 * Wraps a single content string as a ListItem subtype.
 */
package app.ui.home

data class GuessItem(val content: String) : ListItem()
