/*
 * Holds one chat entry for the drawer menu, with optional patient and agent fields and a mutable
 * selected flag. toString prints the name Item rather than ChatItem.
 */
package app.ui.home

data class ChatItem(
    val chatId: String,
    val chatListId: String?,
    val lastContent: String,
    val msgTimestamp: Long,
    val group: String,
    val patientId: String?,
    val patientName: String?,
    val agent: Int?,
    var selected: Boolean? = false
) : DrawerMenuItem() {

    override fun toString(): String =
        "Item(chatId=$chatId, chatListId=$chatListId, lastContent=$lastContent, msgTimestamp=$msgTimestamp, " +
            "group=$group, patientId=$patientId, patientName=$patientName, agent=$agent, selected=$selected)"
}
