package app.ui.home

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so any missing key decodes as null instead of failing.
 */
@Serializable
data class RecommendDocData(
    val docId: Int? = null,
    val title: String? = null,
    val link: String? = null,
    val picUrl: String? = null,
    val createTime: String? = null,
)
