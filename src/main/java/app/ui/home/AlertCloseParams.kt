package app.ui.home

import kotlinx.serialization.Serializable

/**
 * 警报关闭事件的请求参数。
 */
@Serializable
data class AlertCloseParams(
    val alertType: String,
    val taskCode: String = "26_POINT"   // 默认为 26_POINT
)
