/*
 * Holds the mutable fields of one chat request as a @Serializable class; every field has a
 * default, so a bare ChatParams() is valid.
 */
package app.ui.home

import kotlinx.serialization.Serializable

@Serializable
data class ChatParams(
    var content: String = "",
    var timeWindow: Long = 0,
    var timeStamp: Long = 0,
    var appId: String? = null,
    var oldAnswerId: String? = null,
    var assistantId: Int = 0,
    var guess: Int = 0,
    var msgTp: Int = 0,
    var files: List<FileItem> = emptyList(),
    var patientId: String? = null,
    var patientName: String? = null,
    var msgId: Int? = null,
    var deepResearch: Int = 0
)
