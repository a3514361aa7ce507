package app.ui.home

import kotlinx.serialization.Serializable

/**
 * Every field is nullable, but none has a default value.
 */
@Serializable
data class PaySuccessParams(
    val outBillNo: String?,
    val transferBillNo: String?,
    val state: String?,
)
