/*
 * Holds the texts and feeling items of a service feedback prompt.
 */
package app.ui.home

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding omit any key, giving empty strings and list.
 */
@Serializable
data class ServiceFeedbackData(
    val title: String = "",
    val subTitle: String = "",
    val feelings: List<ServiceMsgFeelingsItem> = emptyList(),
    val suggestTip: String = "",
    val placeHolderTip: String = "",
)
