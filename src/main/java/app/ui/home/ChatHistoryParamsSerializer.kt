/*
 * Hand-written kotlinx.serialization serializer for ChatHistoryParams with three Int elements:
 * pageNum at index 0, size at 1, assistantId at 2. Decoding loops over element indices until the
 * decoder returns -1 (DECODE_DONE) and records each field seen as a bit in seenMask. It then
 * requires pageNum and size and falls back to -1 for a missing assistantId. Encoding writes both
 * required fields and skips assistantId at -1 unless the format asks for defaults, so -1 survives
 * a round trip.
 */
package app.ui.home

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * 生成式序列化类参考
 */
@OptIn(InternalSerializationApi::class)
object ChatHistoryParamsSerializer : GeneratedSerializer<ChatHistoryParams> {
    override val descriptor: SerialDescriptor

    override fun deserialize(decoder: Decoder): ChatHistoryParams {
        val composite = decoder.beginStructure(descriptor)
        var reading = true
        // Bits are 1 for pageNum, 2 for size and 4 for assistantId, e.g. input holding pageNum and
        // assistantId ends with 5.
        var seenMask = 0
        var pageNum = 0
        var size = 0
        var assistantId = 0
        do {
            // Any index other than 0, 1 or 2 throws, so an unexpected element index stops
            // decoding.
            val index = composite.decodeElementIndex(descriptor)
            if (index != -1) {
                if (index != 0) {
                    if (index != 1) {
                        if (index != 2) {
                            throw SerializationException("An unknown field for index $index")
                        }

                        assistantId = composite.decodeIntElement(descriptor, 2)
                        seenMask = seenMask or 4
                    } else {
                        size = composite.decodeIntElement(descriptor, 1)
                        seenMask = seenMask or 2
                    }
                } else {
                    pageNum = composite.decodeIntElement(descriptor, 0)
                    seenMask = seenMask or 1
                }
            } else {
                reading = false
            }
        } while (reading)

        composite.endStructure(descriptor)
        // pageNum and size are required
        if (3 != (seenMask and 3)) {
            // For seenMask 5, 5 and 3 is 1, not 3, so size is reported missing.
            throwMissingFieldException(seenMask, 3, descriptor)
        }

        val params = ChatHistoryParams()
        params.pageNum = pageNum
        params.size = size
        // With bit 4 clear the field never appeared, and -1 is used instead of the local 0.
        if (seenMask and 4 == 0) {
            params.assistantId = -1
        } else {
            params.assistantId = assistantId
        }

        return params
    }

    override fun serialize(encoder: Encoder, value: ChatHistoryParams) {
        val composite = encoder.beginStructure(descriptor)
        val assistantId = value.assistantId
        composite.encodeIntElement(descriptor, 0, value.pageNum)
        composite.encodeIntElement(descriptor, 1, value.size)
        // assistantId is only written when it differs from its default of -1
        if (composite.shouldEncodeElementDefault(descriptor, 2) || assistantId != -1) {
            composite.encodeIntElement(descriptor, 2, assistantId)
        }

        composite.endStructure(descriptor)
    }

    /**
     * The class has no type parameters, so the inherited result is kept.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return super.typeParametersSerializers()
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // One Int serializer per element, in the same order as the descriptor.
        val intSerializer = Int.serializer()
        return arrayOf<KSerializer<*>>(intSerializer, intSerializer, intSerializer)
    }

    init {
        // The order here fixes the indices 0, 1 and 2 used in deserialize and serialize. Only
        // assistantId is marked optional, matching its -1 fallback on decode.
        descriptor = buildClassSerialDescriptor("ai.dorravex.app.ui.home.ChatHistoryParams") {
                element<Int>("pageNum", isOptional = false)
                element<Int>("size", isOptional = false)
                element<Int>("assistantId", isOptional = true)
            }
    }
}
