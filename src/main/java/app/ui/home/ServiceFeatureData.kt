package app.ui.home

import kotlinx.serialization.Serializable

/**
 * title defaults to an empty string, so input without it still decodes.
 */
@Serializable(with = ServiceFeatureDataSerializer::class)
data class ServiceFeatureData(
    val title: String = ""
)
{
    /** The hand serializer's constructor: seen marks the keys read. */
    constructor(seen: Int, title: String?) : this(title ?: "")
}
