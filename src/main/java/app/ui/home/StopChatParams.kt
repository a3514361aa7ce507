package app.ui.home

import kotlinx.serialization.Serializable

/**
 * Fields are mutable; referenceContent, timeWindow and agent may be null.
 */
@Serializable(with = StopChatParamsSerializer::class)
data class StopChatParams(
    var chatId: String,
    var content: String,
    var thinkContent: String,
    var referenceContent: String?,
    var appId: String,
    var timeWindow: Long?,
    var agent: Int?
) {
    /** The hand serializer's constructor: it fills the fields after. */
    constructor() : this("", "", "", null, "", null, null)

    companion object
}
