package app.ui.home

/**
 * 展示在列表中的服务反馈项
 */
data class ServiceFeedbackItem(
    val data: ServiceFeedbackData,
    val alertType: String = "FEEDBACK",
    // 添加额外状态字段，便于管理选择状态
    @JvmField
    var selectedFeelIndex: Int = -1, // 默认未选择任何感受
    var suggestText: String = "", // 建议文本
    var submitted: Boolean = false // 是否已提交
) : ListItem()
