/*
 * Payload of the lite-list response: items plus idMaps, which is empty when absent.
 */
package app.ui.dashboard

import kotlinx.serialization.Serializable

@Serializable
data class LiteReadResponse(
    val idMaps: Map<String, String> = mapOf(),
    val list: List<ItemLiteRead>
)
