package app.ui.home

/**
 * Fields are mutable; referenceContent, timeWindow and agent may be null.
 */
data class StopChatParams(
    var chatId: String,
    var content: String,
    var thinkContent: String,
    var referenceContent: String?,
    var appId: String,
    var timeWindow: Long?,
    var agent: Int?
) {
    companion object
}
