/*
 * Holds three icon source strings, each empty by default.
 */
package app.reference

import kotlinx.serialization.Serializable

/**
 * Serialized by ReferenceIconConfigSerializer.
 */
@Serializable(with = ReferenceIconConfigSerializer::class)
data class ReferenceIconConfig(
    val asset: String = "",
    val url: String = "",
    val localRes: String = ""
)
