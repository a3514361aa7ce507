package app.ui.home

import kotlinx.serialization.Serializable

/**
 * size has no default, so every caller must supply it. agentId defaults to -1.
 */
@Serializable(with = GetHistoryParamsSerializer::class)
data class GetHistoryParams(
    var timeWindow: Long? = null,
    var size: Int,
    var agentId: Int = -1,
    var patientId: String? = null,
    var deepResearch: Int? = null
)
{
    /** The hand serializer's constructor: it fills the fields after. */
    constructor() : this(size = 0)
}
