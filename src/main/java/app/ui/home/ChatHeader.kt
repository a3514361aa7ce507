/*
 * Drawer menu entry holding a chat title and id, printed by toString as Header(...).
 */
package app.ui.home

data class ChatHeader(val title: String, val chatId: String) : DrawerMenuItem() {
    override fun toString(): String {
        return "Header(title=$title, chatId=$chatId)"
    }
}
