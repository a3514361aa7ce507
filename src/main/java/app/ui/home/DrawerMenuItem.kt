package app.ui.home

/** A row of the drawer's chat history: a section header ([ChatHeader]) or a chat ([ChatItem]). */
sealed class DrawerMenuItem
