/*
 * Uses ServiceMsgTypeDataSerializer, not the generated serializer; certStatus defaults to 0.
 */
package app.ui.home

import kotlinx.serialization.Serializable

@Serializable(with = ServiceMsgTypeDataSerializer::class)
data class ServiceMsgTypeData(
    val certStatus: Int = 0,
    val alertType: String? = null
)
