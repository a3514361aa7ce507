/*
 * Wraps a single title string.
 */
package app.ui.home

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Title defaults to empty; SerialName sets the descriptor name.
 */
@Serializable
@SerialName("ai.dorravex.app.ui.home.ServiceHighFreqData")
data class ServiceHighFreqData(
    val title: String = "",
)
