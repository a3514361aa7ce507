/*
 * Serializable request body holding a feeling string and a suggestion string.
 */
package app.ui.home

import kotlinx.serialization.Serializable

@Serializable
data class ExperienceFeedbackParams(val feeling: String, val suggestion: String)
