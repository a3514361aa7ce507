/*
 * Serializable detail payload with three optional strings, each defaulting to null.
 */
package app.ui.home

import kotlinx.serialization.Serializable

@Serializable
data class MedDetailData(
    val dataType: String? = null,
    val link: String? = null,
    val content: String? = null
)
