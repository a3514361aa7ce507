package app.ui.home

import kotlinx.serialization.Serializable

/**
 * Both fields have defaults, so an empty object still decodes.
 */
@Serializable
data class DeepResearchSampleData(
    val desc: String = "",
    val questionList: List<DeepResearchSampleQuestion> = emptyList()
)
