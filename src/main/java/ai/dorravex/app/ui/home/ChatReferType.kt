package ai.dorravex.app.ui.home

enum class ChatReferType(val value: String) {
    GUIDELINE("guideline"),
    JOURNAL("journal"),
    MEETING("meeting"),
    /**
     * The value keeps its camel case, while fromString lowercases input, so "webSearch" and
     * "WEBSEARCH" both map back here.
     */
    WEB_SEARCH("webSearch"),
    LYHDOC("lyhdoc"),
    MED("med"),
    TEXTBOOK("textbook");

    companion object {
        /** Case-insensitive lookup by value; unknown or null values map to GUIDELINE. */
        fun fromString(value: String?): ChatReferType = when (value?.lowercase()) {
            "guideline" -> GUIDELINE
            "journal" -> JOURNAL
            "meeting" -> MEETING
            "websearch" -> WEB_SEARCH
            "lyhdoc" -> LYHDOC
            "med" -> MED
            "textbook" -> TEXTBOOK
            else -> GUIDELINE
        }
    }
}
