package app.ui.home

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * No field has a default, so all four are required when decoding.
 */
@Serializable(with = PrePayParamsWithInviteSerializer::class)
data class PrePayParamsWithInvite(
    val amount: Int,
    val inviteeId: Int,
    val taskCode: String,
    val deviceId: String
) {
    /** The hand serializer's constructor (taskCode first, then the mask of keys read: amount 1, inviteeId 2, taskCode 4, deviceId 8); all are required. */
    @OptIn(InternalSerializationApi::class)
    constructor(taskCode: String?, seen: Int, amount: Int, inviteeId: Int, deviceId: String?) : this(
        amount.also { if (seen and 15 != 15) throwMissingFieldException(seen, 15, PrePayParamsWithInviteSerializer.descriptor) },
        inviteeId, taskCode!!, deviceId!!)
}
