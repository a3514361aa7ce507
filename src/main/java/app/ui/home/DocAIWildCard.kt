package app.ui.home

/** The chat list's wild-card row; it is cleared when a question is sent. */
class DocAIWildCard : ListItem()
