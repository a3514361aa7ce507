package app.ui.home

import kotlinx.serialization.Serializable

@Serializable(with = ServiceMsgInfoSerializer::class)
data class ServiceMsgInfo (
    val feedback: ServiceFeedbackData? = null,
    val feature: ServiceFeatureData? = null,
    val highFreq: ServiceHighFreqData? = null,
    /** The card kind, set from the alert's type (1 feedback, 2 feature, 4 high-frequency); not part of the config. */
    val type: Int? = null,
) {
    /**
     * Labels use upper-case keys unlike the property names, and any of the three may print as
     * null.
     */
    override fun toString(): String =
        "ServiceMsgInfo(FEEDBACK=$feedback, FEATURE=$feature, HIGH_FREQ=$highFreq)"

    companion object
}
