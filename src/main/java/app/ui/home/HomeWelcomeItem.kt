/*
 * Bundles guess strings, an optional welcome message and picture, and an optional recommended
 * document as a ListItem.
 */
package app.ui.home

data class HomeWelcomeItem(
    val guesses: List<String>,
    val welcomeMsg: String?,
    val welcomePic: String?,
    val recommendDoc: RecommendDocData?
) : ListItem()
