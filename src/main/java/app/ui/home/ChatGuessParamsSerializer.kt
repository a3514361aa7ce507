/*
 * Custom kotlinx.serialization serializer that turns ChatGuessParams into and out of a structure
 * with two int elements. deserialize reads elements in whatever order the decoder reports them,
 * keeps the values and a bitmask of which ones arrived, then hands all three to the
 * ChatGuessParams constructor. serialize writes both fields in index order.
 */
package app.ui.home

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

object ChatGuessParamsSerializer : KSerializer<ChatGuessParams> {
override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ai.dorravex.app.ui.home.ChatGuessParams") {
        element<Int>("lastChatQuestionId")
        element<Int>("lastChatAnswerId")
    }
    override fun deserialize(decoder: Decoder): ChatGuessParams = decoder.decodeStructure(descriptor) {
        var lastChatQuestionId = 0
        var lastChatAnswerId = 0
        // Bit 0b1 marks lastChatQuestionId as read and bit 0b10 marks lastChatAnswerId. For
        // example, input that holds only the answer id gives a mask of 0b10, and
        // lastChatQuestionId stays 0.
        var bitMask0 = 0
        loop@ while (true) {
            when (val index = decodeElementIndex(descriptor)) {
                0 -> {
                    lastChatQuestionId = decodeIntElement(descriptor, 0)
                    bitMask0 = bitMask0 or 0b1
                }
                1 -> {
                    lastChatAnswerId = decodeIntElement(descriptor, 1)
                    bitMask0 = bitMask0 or 0b10
                }
                // DECODE_DONE ends the loop. Any index other than 0 or 1 throws
                // SerializationException.
                CompositeDecoder.DECODE_DONE -> break@loop
                else -> throw SerializationException("An unknown field for index $index")
            }
        }
        // The presence mask goes in as the first constructor argument, ahead of the two values.
        ChatGuessParams(bitMask0, lastChatQuestionId, lastChatAnswerId)
    }

    override fun serialize(encoder: Encoder, value: ChatGuessParams) = encoder.encodeStructure(descriptor) {
        encodeIntElement(descriptor, 0, value.lastChatQuestionId)
        encodeIntElement(descriptor, 1, value.lastChatAnswerId)
    }
}
