package app.ui.home

import kotlinx.serialization.Serializable

/**
 * Serializable: each property name is its key in the encoded form.
 */
@Serializable
data class FeedBackPrams (
    var chatId : Int,
    var feedBack : String,
    var otherContent : String,
    var assistantId : Int
) {
    companion object
}
