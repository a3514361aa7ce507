/*
 * Converts a ChatHistoryResponse to and from any kotlinx.serialization format as a five-element
 * structure of current, pages, records, size and total. The descriptor fixes each element's index,
 * and childSerializers, serialize and deserialize must all use those same indices. Decoding takes
 * elements in whatever order the decoder reports them and records each index it sees in a bit
 * mask. It rejects the result unless all five bits are set. Only the records list needs a nested
 * serializer, which comes from ChatHistoryResponse's companion.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.home

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

object ChatHistoryResponseSerializer : GeneratedSerializer<ChatHistoryResponse> {
    /**
     * The element indices run from 0 (current) to 4 (total), and the mask bits and encode calls
     * below depend on that order.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ai.dorravex.app.ui.home.ChatHistoryResponse") {
        element<Int>("current")
        element<Int>("pages")
        element<List<ChatRecord>>("records")
        element<Int>("size")
        element<Int>("total")
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }

    override fun deserialize(decoder: Decoder): ChatHistoryResponse {
        val input = decoder.beginStructure(descriptor)
        // Only entry 2, the records list serializer, is read from this array, and calling value
        // builds it on first use.
        val childSerializers = ChatHistoryResponse.childSerializers
        var bitMask0 = 0
        var local0 = 0
        var local1 = 0
        var local3 = 0
        var local4 = 0
        // This stays null until records is decoded, and the mask check below ensures it was set
        // before the cast.
        var local2: List<*>? = null

        var processing = true
        while (processing) {
            // Formats may report elements in any order, so each index is handled as it comes until
            // DECODE_DONE.
            val index = input.decodeElementIndex(descriptor)
            when (index) {
                CompositeDecoder.DECODE_DONE -> processing = false
                0 -> {
                    local0 = input.decodeIntElement(descriptor, 0)
                    bitMask0 = bitMask0 or 1
                }

                1 -> {
                    local1 = input.decodeIntElement(descriptor, 1)
                    bitMask0 = bitMask0 or 2
                }

                2 -> {
                    // The current list is passed as the previous value, so a repeated records key
                    // is decoded again together with what was already read.
                    local2 = input.decodeSerializableElement(
                        descriptor, 2,
                        childSerializers[2].value, local2
                    ) as List<*>?
                    bitMask0 = bitMask0 or 4
                }

                3 -> {
                    local3 = input.decodeIntElement(descriptor, 3)
                    bitMask0 = bitMask0 or 8
                }

                4 -> {
                    local4 = input.decodeIntElement(descriptor, 4)
                    bitMask0 = bitMask0 or 16
                }

                else -> throw SerializationException("An unknown field for index $index")
            }
        }

        input.endStructure(descriptor)
        // The mask goes first so the constructor can tell which fields were actually present.
        // All five are required: a missing one fails the decode.
        if (bitMask0 != 31) throw SerializationException("ChatHistoryResponse: a required field is missing (mask $bitMask0)")
        @Suppress("UNCHECKED_CAST")
        return ChatHistoryResponse(local0, local1, local2 as List<ChatRecord>, local3, local4)
    }

    /**
     * Serializers must be listed in descriptor order: index 2 is the records list and the rest are
     * Int.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val childSerializers = ChatHistoryResponse.childSerializers
        return arrayOf(
            Int.serializer(),
            Int.serializer(),
            childSerializers[2].value,
            Int.serializer(),
            Int.serializer()
        )
    }

    /**
     * All five elements are written on every call, in index order, and none is skipped as a
     * default.
     */
    override fun serialize(encoder: Encoder, value: ChatHistoryResponse) {
        val output = encoder.beginStructure(descriptor)
        val childSerializers = ChatHistoryResponse.childSerializers
        output.encodeIntElement(this.descriptor, 0, value.current)
        output.encodeIntElement(this.descriptor, 1, value.pages)
        output.encodeSerializableElement(
            this.descriptor, 2,
            childSerializers[2].value,
            value.records
        )
        output.encodeIntElement(this.descriptor, 3, value.size)
        output.encodeIntElement(this.descriptor, 4, value.total)
        output.endStructure(this.descriptor)
    }
}
