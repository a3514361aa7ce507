package app.ui.home

/** The chat list's new-user reward card; it is cleared when a question is sent. */
class NewUserRewardItem : ListItem()
