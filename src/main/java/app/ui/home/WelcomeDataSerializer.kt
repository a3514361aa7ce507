/*
 * Serializable welcome message and url; either may be absent, defaulting to null.
 */
package app.ui.home

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ai.dorravex.app.ui.home.WelcomeData")
data class WelcomeData(val msg: String? = null, val url: String? = null)
