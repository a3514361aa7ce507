/*
 * Holds a paged chat history reply with current, pages, size, total and a list of chat records,
 * read and written through ChatHistoryResponseSerializer.
 */
package app.ui.home

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

@Serializable(with = ChatHistoryResponseSerializer::class)
data class ChatHistoryResponse(
    val current: Int,
    val pages: Int,
    val records: List<ChatRecord>,
    val size: Int,
    val total: Int
) {
    companion object {
        /** The element serializers by index, as ChatHistoryResponseSerializer reads them (records, 2, is the one it needs). */
        @Suppress("UNCHECKED_CAST")
        val childSerializers: Array<Lazy<KSerializer<Any?>>> = arrayOf(
            lazy { Int.serializer() }, lazy { Int.serializer() }, lazy { ListSerializer(ChatRecord.serializer()) },
            lazy { Int.serializer() }, lazy { Int.serializer() }
        ) as Array<Lazy<KSerializer<Any?>>>
    }
}
