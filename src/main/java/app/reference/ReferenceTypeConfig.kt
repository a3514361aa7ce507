/*
 * Holds one reference type's settings: aliases, title, icon, template, open and read-all modes,
 * and field mapping; only type is required.
 */
package app.reference

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The SerialName fixes the serialized type name apart from this class's Kotlin name and package.
 */
@Serializable
@SerialName("ai.dorravex.app.ui.home.refs.ReferenceTypeConfig")
data class ReferenceTypeConfig(
    val type: String,
    val aliases: List<String> = emptyList(),
    val enabled: Boolean = true,
    val priority: Int = Int.MAX_VALUE,
    val title: MultiLangText = MultiLangText(),
    val icon: ReferenceIconConfig = ReferenceIconConfig(),
    val template: String = "",
    val openMode: String = "auto",
    val readAllMode: String = "directLink",
    val contentLabel: MultiLangText = MultiLangText(),
    val fieldMapping: Map<String, String> = emptyMap(),
    val showCitationBadge: Boolean = false,
    val isFallback: Boolean = false
)
