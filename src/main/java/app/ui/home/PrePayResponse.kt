package app.ui.home

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.Serializable
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * Every field is nullable without a default, so under default Json settings each key must be
 * present, though its value may be null.
 */
@Serializable(with = PrePayResponseSerializer::class)
data class PrePayResponse(
    val outBillNo: String?,
    val transferBillNo: String?,
    val createTime: String?,
    val state: String?,
    val packageInfo: String?
) {
    /** The hand serializer's constructor: seen marks the keys read (0x1 ... 0x10 in field order); all are required. */
    @OptIn(InternalSerializationApi::class)
    constructor(seen: Int, outBillNo: String?, transferBillNo: String?, createTime: String?, state: String?, packageInfo: String?) : this(
        outBillNo.also { if (seen and 0x1F != 0x1F) throwMissingFieldException(seen, 0x1F, PrePayResponseSerializer.descriptor) },
        transferBillNo, createTime, state, packageInfo)
}
