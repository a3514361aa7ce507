package app.ui.home

import kotlinx.serialization.Serializable

/**
 * Every field is nullable without a default, so under default Json settings each key must be
 * present, though its value may be null.
 */
@Serializable
data class PrePayResponse(
    val outBillNo: String?,
    val transferBillNo: String?,
    val createTime: String?,
    val state: String?,
    val packageInfo: String?
)
