/*
 * Serializable holder of one title, empty when absent from input.
 */
package app.ui.home

import kotlinx.serialization.Serializable

@Serializable
data class ServiceHighFreqData(
    val title: String = ""
)
