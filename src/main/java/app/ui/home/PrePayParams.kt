package app.ui.home

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * No field has a default, so every key must be present when decoding.
 */
@Serializable(with = PrePayParamsSerializer::class)
data class PrePayParams(
    val amount: Int,
    val taskCode: String,
    val deviceId: String
) {
    /** The hand serializer's constructor: seen marks the keys read (amount 1, taskCode 2, deviceId 4); all are required. */
    @OptIn(InternalSerializationApi::class)
    constructor(seen: Int, amount: Int, taskCode: String?, deviceId: String?) : this(
        amount.also { if (seen and 7 != 7) throwMissingFieldException(seen, 7, PrePayParamsSerializer.descriptor) },
        taskCode!!, deviceId!!)
}
