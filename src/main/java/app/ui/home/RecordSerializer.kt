/*
 * Encodes and decodes ChatRecord as a structure of eight named fields, five required and three
 * optional. Both chat id fields go through IntToStringSerializer, and the rest use the built-in
 * string, long and int encodings. deserialize collects each field into a local and records in a
 * bit mask which indexes arrived. After the loop it checks that the required fields came, and only
 * then calls the ChatRecord constructor.
 */
package app.ui.home

import app.helpers.IntToStringSerializer
import kotlinx.serialization.ExperimentalSerializationApi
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
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * Custom serializer for Record to handle both String and Number types for chatId fields
 */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object RecordSerializer : KSerializer<ChatRecord> {
    /**
     * Element order sets the indexes 0 to 7 that serialize and deserialize use, so adding or
     * moving an element must be mirrored in both methods and in the bit masks.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ai.dorravex.app.ui.home.Record") {
        element<String>("chatId")
        element<String?>("chatListId")
        element<String>("lastContent")
        element<Long>("msgTimestamp")
        element<Long>("sendTime")
        // Only these three are marked optional, so only they may be missing from input;
        // chatListId, though nullable, has no such mark.
        element<String?>("patientId", isOptional = true)
        element<String?>("patientName", isOptional = true)
        element<Int?>("agent", isOptional = true)
    }

    /**
     * The five required fields are always written, and a null chatListId is written as null rather
     * than left out.
     */
    override fun serialize(encoder: Encoder, value: ChatRecord) {
        encoder.encodeStructure(descriptor) {
            encodeSerializableElement(descriptor, 0, IntToStringSerializer, value.chatId)
            encodeNullableSerializableElement(descriptor, 1, IntToStringSerializer, value.chatListId)
            encodeStringElement(descriptor, 2, value.lastContent)
            encodeLongElement(descriptor, 3, value.msgTimestamp)
            encodeLongElement(descriptor, 4, value.sendTime)

            // 可选字段只在不为null或需要编码默认值时写入
            if (shouldEncodeElementDefault(descriptor, 5) || value.patientId != null) {
                encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.patientId)
            }
            if (shouldEncodeElementDefault(descriptor, 6) || value.patientName != null) {
                encodeNullableSerializableElement(descriptor, 6, String.serializer(), value.patientName)
            }
            if (shouldEncodeElementDefault(descriptor, 7) || value.agent != null) {
                encodeNullableSerializableElement(descriptor, 7, Int.serializer(), value.agent)
            }
        }
    }

    /**
     * These locals start at placeholder values, but only the optional ones can reach the result,
     * because a missing required field throws first.
     */
    override fun deserialize(decoder: Decoder): ChatRecord {
        // Bit n of seen marks that index n was decoded: index 0 sets 1, index 4 sets 0x10 and
        // index 7 sets 0x80.
        var seen = 0
        var chatId = ""
        var chatListId: String? = null
        var lastContent = ""
        var msgTimestamp = 0L
        var sendTime = 0L
        var patientId: String? = null
        var patientName: String? = null
        var agent: Int? = null

        decoder.decodeStructure(descriptor) {
            while (true) {
                when (val index = decodeElementIndex(descriptor)) {
                    0 -> {
                        chatId = decodeSerializableElement(descriptor, 0, IntToStringSerializer)
                        seen = seen or 1
                    }
                    1 -> {
                        chatListId = decodeNullableSerializableElement(descriptor, 1, IntToStringSerializer)
                        seen = seen or 2
                    }
                    2 -> {
                        lastContent = decodeStringElement(descriptor, 2)
                        seen = seen or 4
                    }
                    3 -> {
                        msgTimestamp = decodeLongElement(descriptor, 3)
                        seen = seen or 8
                    }
                    4 -> {
                        sendTime = decodeLongElement(descriptor, 4)
                        seen = seen or 0x10
                    }
                    5 -> {
                        patientId = decodeNullableSerializableElement(descriptor, 5, String.serializer())
                        seen = seen or 0x20
                    }
                    6 -> {
                        patientName = decodeNullableSerializableElement(descriptor, 6, String.serializer())
                        seen = seen or 0x40
                    }
                    7 -> {
                        agent = decodeNullableSerializableElement(descriptor, 7, Int.serializer())
                        seen = seen or 0x80
                    }
                    // The loop ends only when the decoder reports no more elements; any index
                    // outside 0..7 throws.
                    CompositeDecoder.DECODE_DONE -> break
                    else -> throw SerializationException("An unknown field for index $index")
                }
            }
        }

        // the first five fields are required
        if ((seen and 0x1F) != 0x1F) {
            // Example: input lacking sendTime leaves the low bits of seen at 0x0F, and 0x0F and
            // 0x1F gives 0x0F, so this throws with sendTime reported missing. Optional bits above
            // 0x1F never affect the check.
            throwMissingFieldException(seen, 0x1F, descriptor)
        }

        // Arguments are passed by position in descriptor order, and absent optional fields are
        // still null.
        return ChatRecord(
            chatId,
            chatListId,
            lastContent,
            msgTimestamp,
            sendTime,
            patientId,
            patientName,
            agent
        )
    }
}
