/*
 * Dashboard list row that wraps one ItemLiteRead entry from a loaded page.
 */
package app.ui.dashboard

data class ContentItem(val data: ItemLiteRead) : DashboardListItem()
