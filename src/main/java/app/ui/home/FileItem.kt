package app.ui.home

import kotlinx.serialization.Serializable

/**
 * Both fields lack defaults, so decoding fails if either is missing.
 */
@Serializable(with = FileItemSerializer::class)
data class FileItem(
    val fileName: String,
    val fileUrl: String
)
{
    /** The hand serializer's constructor: seen marks the keys read (0x1 fileName, 0x2 fileUrl). */
    constructor(seen: Int, fileName: String?, fileUrl: String?) : this(fileName!!, fileUrl!!)
}
