package app.net.sse

import kotlinx.serialization.Serializable

/**
 * SSE 返回的 AI 问答数据模型。
 */
@Serializable(with = AiAnswerDataSerializer::class)
data class AiAnswerData(
    val answerId: Int,           // 答案 ID
    val content: String?,        // 回答内容
    val gptChatId: String,       // GPT 会话 ID
    val gptResponseChatItemId: String? = null, // GPT 回复消息 ID（可选）
    val plusContent: String?,    // 补充回复内容
    val plusThinking: String?,   // 补充推理过程
    val questionId: Int,         // 问题 ID
    val thinking: String?,       // 推理内容
    val agent: Int? = null,      // agent（可选）
    val deepResearch: Int = 0,   // 深度研究标记
    val deepResearchStage: Int = 0, // 深度研究阶段
    val deepResearchStatus: Int = 0, // 深度研究状态
    val stageId: Int? = null // the deep-research stage id the stream keeps (ChatStream.stageId)
)
