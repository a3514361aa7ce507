/*
 * Dashboard list row that carries the banner items shown above the content.
 */
package app.ui.dashboard

data class BannerHeader(val bannerItems: List<BannerItem>) : DashboardListItem()
