/*
 * Serializable string-to-string map that is empty when the field is absent.
 */
package app.ui.dashboard

import kotlinx.serialization.Serializable

@Serializable
data class IdMapsData(
    var idMaps: Map<String, String> = mapOf()
)
