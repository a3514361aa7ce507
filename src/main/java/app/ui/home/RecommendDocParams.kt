/*
 * Serializable payload; virtualUserId must be present in input even though it defaults to -1.
 */
package app.ui.home

import kotlinx.serialization.Required
import kotlinx.serialization.Serializable

@Serializable
data class RecommendDocParams(
    @Required
    val virtualUserId: Int = -1,
    val chatMsgId: Int,
    val content: String
)
