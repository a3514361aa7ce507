package app.ui.home

import kotlinx.serialization.Serializable

/**
 * 警报关闭事件的请求参数。
 */
@Serializable(with = AlertCloseParamsSerializer::class)
data class AlertCloseParams(
    val alertType: String,
    val taskCode: String = "26_POINT"   // 默认为 26_POINT
)
{
    /** The hand serializer's constructor: seen marks the keys read (bit 1: taskCode). */
    constructor(seen: Int, alertType: String?, taskCode: String?) : this(alertType!!, if (seen and 2 != 0) taskCode!! else "26_POINT")
}
