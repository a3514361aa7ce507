/*
 * Serializable article fields, all nullable; only secondLabel has a default, null.
 */
package app.ui.dashboard

import kotlinx.serialization.Serializable

@Serializable
data class ItemLiteRead(
    val abstractFull: String?,
    val date: String?,
    val firstLabel: String?,
    val originUrl: String?,
    val secondLabel: String? = null,
    val title: String?,
    val journalName: String?
)
