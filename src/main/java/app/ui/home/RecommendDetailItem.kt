package app.ui.home

import kotlinx.serialization.Serializable

/**
 * Every field is optional, and only question can be changed after construction.
 */
@Serializable(with = RecommendDetailItemSerializer::class)
data class RecommendDetailItem(
    val id: String? = null,
    val link: String? = null,
    val picUrl: String? = null,
    val releaseTime: Long? = null,
    val title: String? = null,
    var question: String? = null,
)  : ListItem() {
    /** The hand serializer's constructor: seenMask marks the keys read (0x1 ... 0x20 in field order); all are optional. */
    constructor(seenMask: Int, id: String?, link: String?, picUrl: String?, releaseTime: Long?, title: String?, question: String?) :
        this(id, link, picUrl, releaseTime, title, question)
}
