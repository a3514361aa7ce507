package app.ui.dashboard

/** The patient-count header row. */
class HeaderListItem : DashboardListItem() {
    var title: String? = null
    var count: Int = 0
}
