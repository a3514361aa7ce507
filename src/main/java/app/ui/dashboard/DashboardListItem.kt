package app.ui.dashboard

/** A row of the dashboard list: BannerHeader, HeaderListItem or ContentItem. */
sealed class DashboardListItem
