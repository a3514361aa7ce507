/*
 * Converts FeedBackParams to and from four elements: chatId, feedBack, otherContent and an
 * optional assistantId. deserialize collects elements in any order and tracks arrivals in a bit
 * mask. It rejects input that lacks any of the first three, then fills a no-arg FeedBackParams
 * through its setters. serialize always writes the first three and writes assistantId only when it
 * differs from -1 or the encoder asks for defaults. The value -1 therefore stands for an absent
 * assistantId in both directions.
 */
package app.ui.home

import kotlinx.serialization.ExperimentalSerializationApi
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

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
internal object FeedBackParamsSerializer : GeneratedSerializer<FeedBackParams> {

    /**
     * Declaration order sets indices 0..3, which the when-branches in deserialize and the encode
     * calls in serialize refer to by number.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ai.dorravex.app.ui.home.FeedBackPrams") {
        element<Int>("chatId")
        element<String>("feedBack")
        element<String>("otherContent")
        element<Int>("assistantId", isOptional = true)
    }


    /**
     * Order must match the descriptor: Int, String, String, Int.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Int.serializer(),
        String.serializer(),
        String.serializer(),
        Int.serializer()
    )

    override fun deserialize(decoder: Decoder): FeedBackParams {
        var bitMask0 = 0
        val decode_struct = decoder.beginStructure(descriptor)
        run {
            var flag = true
            // The Int slots start at 0 rather than null. Whether they were really read is known
            // only from bitMask0, not from their value.
            var field0 = 0
            var field1: String? = null
            var field2: String? = null
            var field3 = 0
            while (flag) {
                val decode_index = decode_struct.decodeElementIndex(descriptor)
                when (decode_index) {
                    -1 -> {
                        flag = false
                        continue
                    }
                    0 -> {
                        field0 = decode_struct.decodeIntElement(descriptor, 0)
                        bitMask0=bitMask0 or (1 shl 0)
                        continue
                    }
                    1 -> {
                        field1 = decode_struct.decodeStringElement(descriptor, 1)
                        bitMask0=bitMask0 or (1 shl 1)
                        continue
                    }
                    2 -> {
                        field2 = decode_struct.decodeStringElement(descriptor, 2)
                        bitMask0=bitMask0 or (1 shl 2)
                        continue
                    }
                    3 -> {
                        field3 = decode_struct.decodeIntElement(descriptor, 3)
                        bitMask0=bitMask0 or (1 shl 3)
                        continue
                    }
                    else -> throw SerializationException("An unknown field for index $decode_index")
                }
            }
            decode_struct.endStructure(descriptor)
            // 前三个字段必填
            if (7 != (bitMask0 and 7)) {
                // 7 covers bits 0 to 2. For example, input with only chatId and feedBack gives
                // mask 3, and 3 and 7 is 3, not 7, so the exception reports otherContent as
                // missing.
                throwMissingFieldException(bitMask0, 7, descriptor)
            }
            // The !! on field1 and field2 cannot throw here, because the mask check guarantees
            // both strings were decoded.
            return FeedBackParams().also {
                it.chatId = field0
                it.feedBack = field1!!
                it.otherContent = field2!!
                // Bit 3 (value 8) records whether assistantId arrived. Mask 7 yields -1; mask 15
                // yields the decoded number, even if that number is 0.
                it.assistantId = if((bitMask0 and 8) == 0) -1 else field3
            }
        }
    }

    override fun serialize(encoder: Encoder, value: FeedBackParams) {
        val encode_struct = encoder.beginStructure(descriptor)
        val it = value
        with(it) {
            encode_struct.encodeIntElement(descriptor,0,it.chatId)
            encode_struct.encodeStringElement(descriptor,1,it.feedBack)
            encode_struct.encodeStringElement(descriptor,2,it.otherContent)
            // shouldEncodeElementDefault lets the format force defaults to be written (for example
            // Json with encodeDefaults). Otherwise -1 is left out, which matches the -1 that
            // deserialize fills in when the key is absent.
            if(encode_struct.shouldEncodeElementDefault(descriptor,3) || it.assistantId != -1) {
                encode_struct.encodeIntElement(descriptor,3,it.assistantId)
            }
        }
        encode_struct.endStructure(descriptor)
    }

}
