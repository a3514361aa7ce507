/*
 * Data holder for one chat history entry. Encoding goes through HistoryRecordSerializer instead of
 * a generated serializer, and most fields have defaults, so a record can be built from partial
 * data.
 */
package app.ui.home

import kotlinx.serialization.Serializable

/**
 * Because of the with argument, these constructor defaults affect decoding only where
 * HistoryRecordSerializer relies on them.
 */
@Serializable(with = HistoryRecordSerializer::class)
data class HistoryRecord (
    val chatId: String,
    val fastGptChatId: String? = null,
    val thinking: String?,
    val content: String?,
    val reference: String?,
    val recommendDetails: List<RecommendDetailItem>? = null,
    val sendTime: Long,
    val sendTp: Int,
    val answerStatus: Int? = null,
    val userLike: Int? = 0,
    val msgTp: Int = 1,
    val files: List<FileItem>? = emptyList(),
    val patientId: String? = null,
    val patientName: String? = null,
    val agent: Int? = 1,
    val timeWindow:Long?=null,
    val deepResearch:Int = 0,
    /**
     * 默认-1
     */
    val deepShowStatus:Int = -1,
    val deepResearchStage: Int = 0,
    val reportTitle:String? = null
)
