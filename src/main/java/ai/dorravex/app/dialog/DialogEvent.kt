package ai.dorravex.app.dialog

/** The event of the web tabs' second handler (also named RefreshEvent, ManagerEvent, UserMessageItem); nothing posts it. */
class DialogEvent
