/*
 * Converts LikeParams to and from a structure with one required integer field, chatId. serialize
 * writes only chatId, so no other LikeParams state leaves the object. deserialize builds a default
 * LikeParams and sets chatId on it, so every other property keeps its constructor default.
 */
package app.ui.home

import kotlinx.serialization.InternalSerializationApi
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
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * Custom serializer for LikeParams that only encodes chatId as a number
 */
@OptIn(InternalSerializationApi::class)
object LikeParamsSerializer : KSerializer<LikeParams> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ai.dorravex.app.ui.home.LikePrams") {
        element<Int>("chatId")
    }
    
    override fun serialize(encoder: Encoder, value: LikeParams) {
        encoder.encodeStructure(descriptor) {
            // Only chatId is written; for example, chatId 42 encodes in JSON as {"chatId":42}.
            encodeIntElement(descriptor, 0, value.chatId)
        }
    }
    
    override fun deserialize(decoder: Decoder): LikeParams {
        // seen becomes 1 once chatId is read and is checked against the required mask 1 below, so
        // input without chatId, such as {}, throws instead of yielding chatId 0.
        var seen = 0
        var chatId = 0
        decoder.decodeStructure(descriptor) {
            while (true) {
                when (val index = decodeElementIndex(descriptor)) {
                    0 -> {
                        chatId = decodeIntElement(descriptor, 0)
                        seen = 1
                    }
                    CompositeDecoder.DECODE_DONE -> break
                    else -> throw SerializationException("An unknown field for index $index")
                }
            }
        }
        // chatId is required
        if (seen != 1) {
            throwMissingFieldException(seen, 1, descriptor)
        }
        // Built through the no-argument constructor and apply, which needs chatId to be a mutable
        // property.
        return LikeParams().apply { this.chatId = chatId }
    }
}
