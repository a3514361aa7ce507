package app.ui.home

import kotlinx.serialization.Serializable

/**
 * Serializable: each property name is its key in the encoded form.
 */
@Serializable(with = FeedBackParamsSerializer::class)
data class FeedBackParams (
    var chatId : Int,
    var feedBack : String,
    var otherContent : String,
    var assistantId : Int
) {
    /** The hand serializer's constructor: it fills the fields after. */
    constructor() : this(0, "", "", 0)

    companion object
}
