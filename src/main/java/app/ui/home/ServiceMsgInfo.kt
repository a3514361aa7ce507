package app.ui.home

import kotlinx.serialization.Serializable

@Serializable(with = ServiceMsgInfoSerializer::class)
data class ServiceMsgInfo (
    val feedback: ServiceFeedbackData? = null,
    val feature: ServiceFeatureData? = null,
    val highFreq: ServiceHighFreqData? = null,
) {
    /**
     * Labels use upper-case keys unlike the property names, and any of the three may print as
     * null.
     */
    override fun toString(): String =
        "ServiceMsgInfo(FEEDBACK=$feedback, FEATURE=$feature, HIGH_FREQ=$highFreq)"

    companion object
}
