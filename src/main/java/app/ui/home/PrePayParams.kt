package app.ui.home

import kotlinx.serialization.Serializable

/**
 * No field has a default, so every key must be present when decoding.
 */
@Serializable
data class PrePayParams(
    val amount: Int,
    val taskCode: String,
    val deviceId: String
)
