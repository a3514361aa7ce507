/*
 * Holds a template's slot names, empty when the input omits them.
 */
package app.reference

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ai.dorravex.app.ui.home.refs.ReferenceTemplate")
data class ReferenceTemplate(
    val slots: List<String> = emptyList()
)
