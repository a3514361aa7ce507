package app.ui.home

/** The patient picker's header slot (ChatShareDialog holds one, unset). */
class HeaderAdapter
