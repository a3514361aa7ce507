/*
 * Three text fields, all defaulting to empty, serialized by ServiceMsgFeelingsItemSerializer.
 */
package app.ui.home

import kotlinx.serialization.Serializable

@Serializable(with = ServiceMsgFeelingsItemSerializer::class)
data class ServiceMsgFeelingsItem(
    val desc: String = "",
    val checked: String = "",
    val unchecked: String = ""
) {
    companion object
}
