package html

/**
 * 标签信息数据类
 * 记录HTML标签的位置、类型和名称，便于后续分析
 */
data class HtmlTag(
    val start: Int,
    val end: Int,
    val isOpenTag: Boolean,
    val tagName: String,
    val fullMatch: String,
)
