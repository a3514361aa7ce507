/*
 * Describes one recommended document: a numeric id plus title, link, picture URL and creation
 * time, all nullable.
 */
package app.ui.home

import kotlinx.serialization.Serializable

/**
 * RecommendDocDataSerializer handles its encoding; the second constructor drops seen and forwards
 * the five fields.
 */
@Serializable(with = RecommendDocDataSerializer::class)
data class RecommendDocData(
    val docId: Int? = null,
    val title: String? = null,
    val link: String? = null,
    val picUrl: String? = null,
    val createTime: String? = null,
)
{
    /** The hand serializer's constructor: seen marks the keys read. */
    constructor(seen: Int, docId: Int?, title: String?, link: String?, picUrl: String?, createTime: String?) : this(docId, title, link, picUrl, createTime)
}
