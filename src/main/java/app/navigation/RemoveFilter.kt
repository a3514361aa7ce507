package app.navigation

import app.data.model.AppNoticeData

/** The notices of one message type, as notices.removeAll(RemoveFilter(type)) drops them. */
class RemoveFilter(private val messageType: Int) : (AppNoticeData) -> Boolean {
    override fun invoke(item: AppNoticeData): Boolean = item.messageType == messageType
}
