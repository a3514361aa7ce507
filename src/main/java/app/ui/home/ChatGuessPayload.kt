package app.ui.home

/** 锚点回答 id 及其条目列表。 */
data class ChatGuessPayload(
    val anchorAnswerId: Int,
    val items: List<ListItem>
)
