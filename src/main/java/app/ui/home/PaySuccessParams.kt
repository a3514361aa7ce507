package app.ui.home

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * Every field is nullable, but none has a default value.
 */
@Serializable(with = PaySuccessParamsSerializer::class)
data class PaySuccessParams(
    val outBillNo: String?,
    val transferBillNo: String?,
    val state: String?,
) {
    /** The hand serializer's constructor: seen marks the keys read (outBillNo 1, transferBillNo 2, state 4); all are required. */
    @OptIn(InternalSerializationApi::class)
    constructor(seen: Int, outBillNo: String?, transferBillNo: String?, state: String?) : this(
        outBillNo.also { if (seen and 7 != 7) throwMissingFieldException(seen, 7, PaySuccessParamsSerializer.descriptor) },
        transferBillNo, state)
}
