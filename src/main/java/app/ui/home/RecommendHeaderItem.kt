/*
 * A list header row whose title defaults to a fixed string.
 */
package app.ui.home

data class RecommendHeaderItem(val title: String = "最新资讯") : ListItem()
