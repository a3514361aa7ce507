package app.ui.home

import kotlinx.serialization.Serializable

/**
 * All five fields lack defaults, so decoding fails when any key is absent.
 */
@Serializable
data class ChatHistoryResponse(
    val current: Int,
    val pages: Int,
    val records: List<ChatRecord>,
    val size: Int,
    val total: Int
)
