package app.ui.home

import kotlinx.serialization.Serializable

/** The body HomeViewModel.startChat sends to the chat stream (POST /mdsse/chat/send); its fields are set one by one. */
@Serializable
class ChatRequest {
    var content: String = ""
    var chatWindow: Long = 0
    var timestamp: Long = 0
    var userId: String? = null
    var extraContent: String = ""
    var replyIndex: Int = -1
    var regenerate: Int = 0
    var agentType: Int = 1
    var files: List<FileItem> = emptyList()
    var patientId: String? = null
    var patientName: String? = null
    var reportCount: Int = 0
    var deepResearch: Int = 0
}
