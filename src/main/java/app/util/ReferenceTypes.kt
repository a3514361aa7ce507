package app.util

import ai.dorravex.app.ui.home.ChatReferType

/** The reference types the chat shows ([ChatReferType]); [of] is null for a type it doesn't know. */
object ReferenceTypes {
    fun of(type: String?): ChatReferType? = ChatReferType.entries.firstOrNull { it.value.equals(type, ignoreCase = true) }
}
