package app.ui.home

/** Posted on EventBus when a chat of the drawer's history is tapped: Home loads that chat. */
data class ChatHistoryItem(val chatId: String, val msgTimestamp: Long, val patientId: String?, val patientName: String?, val isEnd: Int?)
