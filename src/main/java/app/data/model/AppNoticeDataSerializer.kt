/*
 * Converts AppNoticeData to and from any kotlinx.serialization format through eight nullable,
 * optional elements. deserialize reads elements in whatever order the decoder reports them and
 * records each one found as a bit in seen, from 1 for messageType up to 128 for body. It then
 * hands seen to the AppNoticeData seen constructor, which fills the unset ones with defaults.
 * serialize leaves out any element equal to that default unless the encoder asks for defaults, so
 * decoding the output rebuilds the same values. descriptor, childSerializers, deserialize and
 * serialize all share one index order.
 */
package app.data.model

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

/**
 * 应用公告信息类 DataSerializer
 */
@OptIn(InternalSerializationApi::class)
object AppNoticeDataSerializer : GeneratedSerializer<AppNoticeData> {
    /**
     * AppNoticeData has no type parameters, so there are no parameter serializers to supply.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }

    /**
     * Property order fixes the indices 0 to 7 used in deserialize, childSerializers and serialize. Every field is flagged true
     * here, and the AppNoticeData seen constructor gives each one a default.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ai.dorravex.app.data.model.AppNoticeData") {
        element<Int?>("messageType", isOptional = true)
        element<String?>("name", isOptional = true)
        element<Long?>("timeWindow", isOptional = true)
        element<Long?>("chatId", isOptional = true)
        element<String?>("title", isOptional = true)
        element<Long?>("messageId", isOptional = true)
        element<String?>("remark", isOptional = true)
        element<String?>("body", isOptional = true)
    }

    /**
     * Reads until decodeElementIndex gives -1. For example, input holding only name and title
     * gives seen = 2 or 16 = 18, so the constructor yields messageType 0, timeWindow 0L, chatId 0L
     * and null messageId, remark and body.
     */
    override fun deserialize(decoder: Decoder): AppNoticeData {
        val input = decoder.beginStructure(descriptor)
        var seen = 0
        // The locals start null; the seen bits, not these values, decide whether the decoded value
        // or the default reaches the object.
        var messageType: Int? = null
        var name: String? = null
        var timeWindow: Long? = null
        var chatId: Long? = null
        var title: String? = null
        var messageId: Long? = null
        var remark: String? = null
        var body: String? = null
        var reading = true
        while (reading) {
            // -1 ends the loop. Any index outside 0 to 7 throws SerializationException.
            val index = input.decodeElementIndex(descriptor)
            when {
                index != -1 -> {
                    when (index) {
                        0 -> {
                            // The current value is passed as the previous one, so a repeated
                            // element overwrites it. A null in the input still sets bit 1, so an
                            // explicit null messageType stays null instead of becoming 0.
                            messageType = input.decodeNullableSerializableElement(descriptor, 0, Int.serializer(), messageType)
                            seen = seen or 1
                        }

                        1 -> {
                            name = input.decodeNullableSerializableElement(descriptor, 1, String.serializer(), name)
                            seen = seen or 2
                        }

                        2 -> {
                            timeWindow = input.decodeNullableSerializableElement(descriptor, 2, Long.serializer(), timeWindow)
                            seen = seen or 4
                        }

                        3 -> {
                            chatId = input.decodeNullableSerializableElement(descriptor, 3, Long.serializer(), chatId)
                            seen = seen or 8
                        }

                        4 -> {
                            title = input.decodeNullableSerializableElement(descriptor, 4, String.serializer(), title)
                            seen = seen or 16
                        }

                        5 -> {
                            messageId = input.decodeNullableSerializableElement(descriptor, 5, Long.serializer(), messageId)
                            seen = seen or 32
                        }

                        6 -> {
                            remark = input.decodeNullableSerializableElement(descriptor, 6, String.serializer(), remark)
                            seen = seen or 64
                        }

                        7 -> {
                            body = input.decodeNullableSerializableElement(descriptor, 7, String.serializer(), body)
                            seen = seen or 128
                        }

                        else -> throw SerializationException("An unknown field for index $index")
                    }
                }

                else -> reading = false
            }
        }

        // endStructure is reached only after the loop has ended on -1.
        input.endStructure(descriptor)
        return AppNoticeData(seen, messageType, name, timeWindow, chatId, title, messageId, remark, body)
    }

    /**
     * Same order as descriptor, each entry being the nullable form of its field's serializer.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf<KSerializer<*>>(Int.serializer().nullable, String.serializer().nullable, Long.serializer().nullable, Long.serializer().nullable, String.serializer().nullable,
            Long.serializer().nullable, String.serializer().nullable, String.serializer().nullable)
    }

    /**
     * Each field is written only if the encoder wants defaults or the value differs from what the
     * seen constructor would fill in.
     */
    override fun serialize(encoder: Encoder, value: AppNoticeData) {
        val notice = value
        val output = encoder.beginStructure(descriptor)
        // The messageType default is 0. A null is still written, so decoding keeps it null, while
        // 0 is dropped and comes back as 0 through the constructor.
        if (output.shouldEncodeElementDefault(descriptor, 0) || notice.messageType == null || notice.messageType != 0) {
            output.encodeNullableSerializableElement(descriptor, 0, Int.serializer(), notice.messageType)
        }

        // name, title, messageId, remark and body default to null, so only non-null values are
        // written unless defaults are requested.
        if (output.shouldEncodeElementDefault(descriptor, 1) || notice.name != null) {
            output.encodeNullableSerializableElement(descriptor, 1, String.serializer(), notice.name)
        }

        // timeWindow and chatId default to 0L and follow the same rule as messageType.
        if (output.shouldEncodeElementDefault(descriptor, 2) || notice.timeWindow == null || notice.timeWindow != 0L) {
            output.encodeNullableSerializableElement(descriptor, 2, Long.serializer(), notice.timeWindow)
        }

        if (output.shouldEncodeElementDefault(descriptor, 3) || notice.chatId == null || notice.chatId != 0L) {
            output.encodeNullableSerializableElement(descriptor, 3, Long.serializer(), notice.chatId)
        }

        if (output.shouldEncodeElementDefault(descriptor, 4) || notice.title != null) {
            output.encodeNullableSerializableElement(descriptor, 4, String.serializer(), notice.title)
        }

        if (output.shouldEncodeElementDefault(descriptor, 5) || notice.messageId != null) {
            output.encodeNullableSerializableElement(descriptor, 5, Long.serializer(), notice.messageId)
        }

        if (output.shouldEncodeElementDefault(descriptor, 6) || notice.remark != null) {
            output.encodeNullableSerializableElement(descriptor, 6, String.serializer(), notice.remark)
        }

        if (output.shouldEncodeElementDefault(descriptor, 7) || notice.body != null) {
            output.encodeNullableSerializableElement(descriptor, 7, String.serializer(), notice.body)
        }

        output.endStructure(descriptor)
    }
}
