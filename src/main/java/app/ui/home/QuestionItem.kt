/*
 * A list entry carrying a question's text, its attached files and a media type.
 */
package app.ui.home

data class QuestionItem(
    val content: String,
    val files: List<FileItem>,
    val mediaType: Int
): ListItem()
