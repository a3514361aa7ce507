/*
 * Converts StopChatParams to and from seven elements: chatId, content, thinkContent,
 * referenceContent, appId, timeWindow and agent. deserialize reads elements in decoder order,
 * records each one in bitMask0, requires the first six keys, and copies the values into a no-arg
 * StopChatParams. serialize writes the first six every time, and writes agent only when it is
 * non-null or the encoder wants defaults. referenceContent, timeWindow and agent go through
 * nullable serializers, while the other four use direct string calls.
 */
package app.ui.home

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
internal object StopChatParamsSerializer : GeneratedSerializer<StopChatParams> {

    /**
     * The nullable element types mark referenceContent, timeWindow and agent as nullable, which
     * childSerializers mirrors with .nullable. Only agent may be missing entirely.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ai.dorravex.app.ui.home.StopChatParams") {
        element<String>("chatId")
        element<String>("content")
        element<String>("thinkContent")
        element<String?>("referenceContent")
        element<String>("appId")
        element<Long?>("timeWindow")
        element<Int?>("agent", isOptional = true)
    }


    /**
     * Entries must stay in descriptor index order, 0 through 6, with nullability matching each
     * element.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        String.serializer(),
        String.serializer(),
        String.serializer().nullable,
        String.serializer(),
        Long.serializer().nullable,
        Int.serializer().nullable
    )

    override fun deserialize(decoder: Decoder): StopChatParams {
        var bitMask0 = 0
        val decode_struct = decoder.beginStructure(descriptor)
        run {
            var flag = true
            // All slots start null. For the nullable elements, bitMask0 is what tells "key absent"
            // apart from "key present with null".
            var field0: String? = null
            var field1: String? = null
            var field2: String? = null
            var field3: String? = null
            var field4: String? = null
            var field5:Long? = null
            var field6:Int? = null
            while (flag) {
                val decode_index = decode_struct.decodeElementIndex(descriptor)
                when (decode_index) {
                    -1 -> {
                        flag = false
                        continue
                    }
                    0 -> {
                        field0 = decode_struct.decodeStringElement(descriptor, 0)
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
                        // The previous value is passed as the library's hook for merging a
                        // repeated key. A JSON null still sets bit 3, just as a string does.
                        field3 = decode_struct.decodeNullableSerializableElement(descriptor, 3,
                            String.serializer(), field3)
                        bitMask0=bitMask0 or (1 shl 3)
                        continue
                    }
                    4 -> {
                        field4 = decode_struct.decodeStringElement(descriptor, 4)
                        bitMask0=bitMask0 or (1 shl 4)
                        continue
                    }
                    5 -> {
                        // A null timeWindow counts as present, so it satisfies the required check
                        // for bit 5.
                        field5 = decode_struct.decodeNullableSerializableElement(descriptor, 5,
                            Long.serializer(), field5)
                        bitMask0=bitMask0 or (1 shl 5)
                        continue
                    }
                    6 -> {
                        // Bit 6 is outside the required mask, so a missing agent simply leaves
                        // field6 null.
                        field6 = decode_struct.decodeNullableSerializableElement(descriptor, 6,
                            Int.serializer(), field6)
                        bitMask0=bitMask0 or (1 shl 6)
                        continue
                    }
                    else -> throw SerializationException("An unknown field for index $decode_index")
                }
            }
            decode_struct.endStructure(descriptor)
            // 前六个字段必填
            if (63 != (bitMask0 and 63)) {
                // 63 covers bits 0 to 5. Input with every key except timeWindow gives 95 when
                // agent is present; 95 and 63 is 31, so the error names timeWindow.
                throwMissingFieldException(bitMask0, 63, descriptor)
            }
            // The !! on chatId, content, thinkContent and appId cannot throw after the mask check,
            // because those bits are set only by non-null string decodes. referenceContent and
            // timeWindow may still be null here.
            return StopChatParams().also {
                it.chatId = field0!!
                it.content = field1!!
                it.thinkContent = field2!!
                it.referenceContent = field3
                it.appId = field4!!
                it.timeWindow = field5
                it.agent = field6
            }
        }
    }

    override fun serialize(encoder: Encoder, value: StopChatParams) {
        val encode_struct = encoder.beginStructure(descriptor)
        val it = value
        with(it) {
            encode_struct.encodeStringElement(descriptor,0,it.chatId)
            encode_struct.encodeStringElement(descriptor,1,it.content)
            encode_struct.encodeStringElement(descriptor,2,it.thinkContent)
            // referenceContent and timeWindow are written even when null, because deserialize
            // requires their keys to be present.
            encode_struct.encodeNullableSerializableElement(descriptor,3,
                String.serializer(),it.referenceContent)
            encode_struct.encodeStringElement(descriptor,4,it.appId)
            encode_struct.encodeNullableSerializableElement(descriptor,5,
                Long.serializer(),it.timeWindow)
            // A null agent is skipped unless the format asks for defaults. Decoding a missing
            // agent gives null again, so the two directions agree.
            if(encode_struct.shouldEncodeElementDefault(descriptor,6) || it.agent != null) {
                encode_struct.encodeNullableSerializableElement(descriptor,6,
                    Int.serializer(),it.agent)
            }
        }
        encode_struct.endStructure(descriptor)
    }

}
