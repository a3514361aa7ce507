package app.ui.home

import kotlinx.serialization.Serializable

/**
 * Both properties have defaults, so a payload missing id or text decodes to 0 or "".
 */
@Serializable
data class DeepResearchSampleQuestion(val id: Int = 0, val text: String = "")
