/*
 * Holds a user id, a chat message id and text, all required.
 */
package app.ui.home

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName sets the descriptor name apart from this package.
 */
@Serializable
@SerialName("ai.dorravex.app.ui.home.RecommendDocParams")
data class RecommendDocParams(
    val virtualUserId: Int,
    val chatMsgId: Int,
    val content: String,
)
