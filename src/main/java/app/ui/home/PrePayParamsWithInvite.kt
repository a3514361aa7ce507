package app.ui.home

import kotlinx.serialization.Serializable

/**
 * No field has a default, so all four are required when decoding.
 */
@Serializable
data class PrePayParamsWithInvite(
    val amount: Int,
    val inviteeId: Int,
    val taskCode: String,
    val deviceId: String
)
