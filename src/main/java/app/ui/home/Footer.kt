/*
 * A mutable list row of question, answer id, content, done and like flags, message type and
 * attached files, each with a default.
 */
package app.ui.home

data class Footer(
    var question: String? = "",
    var answerId: String? = "",
    var content: String? = "",
    var done: Boolean? = false,
    var userLike: Int?= 0,
    var msgTp:Int = 0,
    //支持附件
    var files: List<FileItem> = emptyList()
): ListItem()
