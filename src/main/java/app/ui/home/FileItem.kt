package app.ui.home

import kotlinx.serialization.Serializable

/**
 * Both fields lack defaults, so decoding fails if either is missing.
 */
@Serializable
data class FileItem(
    val fileName: String,
    val fileUrl: String
)
