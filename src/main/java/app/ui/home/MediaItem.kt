/*
 * Holds an attachment's uri and type, plus a mutable upload status and remote URL.
 */
package app.ui.home

import android.net.Uri

data class MediaItem(
    val uri: Uri,
    val type: AttachmentType,
    val name: String = "",
    var status: UploadState = UploadState.PENDING,
    var remoteUrl: String? = null
)
