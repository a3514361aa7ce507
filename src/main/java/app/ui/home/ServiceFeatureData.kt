package app.ui.home

import kotlinx.serialization.Serializable

/**
 * title defaults to an empty string, so input without it still decodes.
 */
@Serializable
data class ServiceFeatureData(
    val title: String = ""
)
