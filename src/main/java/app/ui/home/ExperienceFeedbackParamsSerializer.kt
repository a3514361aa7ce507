/*
 * Feedback body of two required strings, serialized under the given fixed serial name.
 */
package app.ui.home

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ai.dorravex.app.ui.home.ExperienceFeedbackParams")
data class ExperienceFeedbackParams(
    val feeling: String,
    val suggestion: String
)
