/*
 * Request that pairs a patient name with a chat message id, and both are required.
 */
package app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class SavePatientFromChatRequest(
    val name: String,
    val msgId: Long
)
