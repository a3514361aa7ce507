/*
 * Converts HistoryRecord to and from a kotlinx.serialization format using fixed element indices 0
 * to 19. The descriptor sets each element's name, index and optionality, and childSerializers,
 * serialize and deserialize follow that same order, so adding or moving a field means changing all
 * four together. Encoding always writes the required elements, and writes an optional one only
 * when it differs from its default or the format asks for defaults. Decoding accepts elements in
 * any order and records each seen index in a bitmask. It then rejects records missing a required
 * element and substitutes defaults for unseen optional ones.
 */
package app.ui.home

import app.helpers.FileItemListSerializer
import app.helpers.IntToStringSerializer
import app.helpers.RecommendDetailsSerializer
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

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object HistoryRecordSerializer : GeneratedSerializer<HistoryRecord> {
    /**
     * The serial name is what identifies HistoryRecord in encoded data, and declaration order
     * fixes the indices used below. isOptional marks elements that may be absent on input.
     * thinking, content and reference are nullable but not optional, so they must be present, even
     * as null.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("ai.dorravex.app.ui.home.HistoryRecord") {
            element<String>("chatId")
            element<String?>("fastGptChatId", isOptional = true)
            element<String?>("thinking")
            element<String?>("content")
            element<String?>("reference")
            element<List<RecommendDetailItem>?>("recommendDetails", isOptional = true)
            element<Long>("sendTime")
            element<Int>("sendTp")
            element<Int?>("answerStatus", isOptional = true)
            element<Int?>("userLike", isOptional = true)
            // msgTp is a non-null Int yet optional, so when it is absent decoding resolves it to
            // the default 1 rather than to null.
            element<Int>("msgTp", isOptional = true)
            element<List<FileItem>?>("files", isOptional = true)
            element<String?>("patientId", isOptional = true)
            element<String?>("patientName", isOptional = true)
            element<Int?>("agent", isOptional = true)
            element<Long?>("timeWindow", isOptional = true)
            // The three deep-research elements are non-null optional Ints whose defaults are 0, -1
            // and 0 in that order.
            element<Int>("deepResearch", isOptional = true)
            element<Int>("deepShowStatus", isOptional = true)
            element<Int>("deepResearchStage", isOptional = true)
            // reportTitle is index 19, the last element, and its position must match
            // childSerializers entry 19 and decode branch 19.
            element<String?>("reportTitle", isOptional = true)
        }

    /**
     * Returns one serializer per element in descriptor index order, so entry 0 pairs with chatId
     * and entry 19 with reportTitle. chatId and the two list elements use the app.helpers
     * serializers instead of the built-ins.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            IntToStringSerializer,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            RecommendDetailsSerializer,
            Long.serializer(),
            Int.serializer(),
            Int.serializer().nullable,
            Int.serializer().nullable,
            Int.serializer(),
            FileItemListSerializer,
            String.serializer().nullable,
            String.serializer().nullable,
            Int.serializer().nullable,
            Long.serializer().nullable,
            Int.serializer(),
            Int.serializer(),
            Int.serializer(),
            String.serializer().nullable,
        )
    }

    /**
     * Writes elements in index order between beginStructure and endStructure. The six required
     * elements are written unconditionally. The others are written only when
     * shouldEncodeElementDefault returns true or the value differs from the default the decoder
     * would substitute.
     */
    override fun serialize(encoder: Encoder, value: HistoryRecord) {
        val output = encoder.beginStructure(descriptor)
        
        // chatId goes through IntToStringSerializer, the same serializer deserialize uses for
        // index 0.
        output.encodeSerializableElement(descriptor, 0, IntToStringSerializer, value.chatId)
        
        // Optional nullable elements whose default is null are skipped when null, because a
        // missing key decodes back to null.
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.fastGptChatId != null) {
            output.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.fastGptChatId)
        }
        
        // thinking, content and reference are required, so they are written even when null.
        output.encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.thinking)
        output.encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.content)
        output.encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.reference)
        
        if (output.shouldEncodeElementDefault(descriptor, 5) || value.recommendDetails != null) {
            output.encodeNullableSerializableElement(descriptor, 5, RecommendDetailsSerializer, value.recommendDetails)
        }
        
        // sendTime and sendTp are required primitives and are always written.
        output.encodeLongElement(descriptor, 6, value.sendTime)
        output.encodeIntElement(descriptor, 7, value.sendTp)
        
        if (output.shouldEncodeElementDefault(descriptor, 8) || value.answerStatus != null) {
            output.encodeNullableSerializableElement(descriptor, 8, Int.serializer(), value.answerStatus)
        }
        
        // userLike defaults to 0, so it is written when not 0. Null is written explicitly because
        // a missing key would decode as 0, not null. Example: 0 is omitted, while 1 or null is
        // written.
        if (output.shouldEncodeElementDefault(descriptor, 9) || value.userLike == null || value.userLike != 0) {
            output.encodeNullableSerializableElement(descriptor, 9, Int.serializer(), value.userLike)
        }
        
        // Example: msgTp 1 matches the default and is omitted, while msgTp 2 is written.
        if (output.shouldEncodeElementDefault(descriptor, 10) || value.msgTp != 1) {
            output.encodeIntElement(descriptor, 10, value.msgTp)
        }
        
        // Compared by list equality with an empty list, so an empty list is omitted while a
        // non-empty list, or null, is written.
        if (output.shouldEncodeElementDefault(descriptor, 11) || value.files != emptyList<FileItem>()) {
            output.encodeNullableSerializableElement(descriptor, 11, FileItemListSerializer, value.files)
        }
        
        if (output.shouldEncodeElementDefault(descriptor, 12) || value.patientId != null) {
            output.encodeNullableSerializableElement(descriptor, 12, String.serializer(), value.patientId)
        }
        
        if (output.shouldEncodeElementDefault(descriptor, 13) || value.patientName != null) {
            output.encodeNullableSerializableElement(descriptor, 13, String.serializer(), value.patientName)
        }
        
        // Same pattern as userLike but with default 1: a null agent must be written, otherwise
        // decoding would give 1.
        if (output.shouldEncodeElementDefault(descriptor, 14) || value.agent == null || value.agent != 1) {
            output.encodeNullableSerializableElement(descriptor, 14, Int.serializer(), value.agent)
        }
        
        if (output.shouldEncodeElementDefault(descriptor, 15) || value.timeWindow != null) {
            output.encodeNullableSerializableElement(descriptor, 15, Long.serializer(), value.timeWindow)
        }
        
        // deepResearch and deepResearchStage share the default 0, so only non-zero values are
        // written.
        if (output.shouldEncodeElementDefault(descriptor, 16) || value.deepResearch != 0) {
            output.encodeIntElement(descriptor, 16, value.deepResearch)
        }
        
        // deepShowStatus defaults to -1 rather than 0, so 0 is written here while -1 is omitted.
        if (output.shouldEncodeElementDefault(descriptor, 17) || value.deepShowStatus != -1) {
            output.encodeIntElement(descriptor, 17, value.deepShowStatus)
        }
        
        if (output.shouldEncodeElementDefault(descriptor, 18) || value.deepResearchStage != 0) {
            output.encodeIntElement(descriptor, 18, value.deepResearchStage)
        }
        
        if (output.shouldEncodeElementDefault(descriptor, 19) || value.reportTitle != null) {
            output.encodeNullableSerializableElement(descriptor, 19, String.serializer(), value.reportTitle)
        }
        
        output.endStructure(descriptor)
    }

    /**
     * Reads elements in whatever order the decoder reports them, keeping each value in a local and
     * setting bit n of bitmask0 when element n is read.
     */
    override fun deserialize(decoder: Decoder): HistoryRecord {
        val input = decoder.beginStructure(descriptor)
        var index: Int
        
        // Locals start as null or 0 placeholders, and only the bitmask shows whether a value was
        // actually read.
        var chatId: String? = null
        var fastGptChatId: String? = null
        var thinking: String? = null
        var content: String? = null
        var reference: String? = null
        var recommendDetails: List<RecommendDetailItem>? = null
        var sendTime: Long = 0
        var sendTp: Int = 0
        var answerStatus: Int? = null
        var userLike: Int? = null
        // 0 is only a placeholder here: an unread msgTp becomes 1 through the bit 10 check when
        // the record is built.
        var msgTp: Int = 0
        var files: List<FileItem>? = null
        var patientId: String? = null
        var patientName: String? = null
        var agent: Int? = null
        var timeWindow: Long? = null
        // deepResearch and deepResearchStage default to 0, which matches these placeholders, so
        // the constructor uses them unchecked. deepShowStatus instead falls back to -1 when bit 17
        // is clear.
        var deepResearch: Int = 0
        var deepShowStatus: Int = 0
        var deepResearchStage: Int = 0
        var reportTitle: String? = null
        
        // One Int is enough for the 20 elements in bits 0 to 19. If an index arrives twice, the
        // same bit is set again and the local takes whatever the second read returns.
        var bitmask0 = 0
        
        loop@while (true) {
            // -1 ends the structure. Any index outside 0 to 19 throws SerializationException.
            index = input.decodeElementIndex(descriptor)
            when (index) {
                -1 -> break@loop
                0 -> {
                    chatId = input.decodeSerializableElement(
                        descriptor, 0,
                        IntToStringSerializer,
                        chatId
                    )
                    // Bit 0 marks chatId as read, and the same shift pattern repeats for each
                    // index below.
                    bitmask0 = bitmask0 or (1 shl 0)
                }
                1 -> {
                    fastGptChatId = input.decodeNullableSerializableElement(
                        descriptor, 1,
                        String.serializer(),
                        fastGptChatId
                    )
                    bitmask0 = bitmask0 or (1 shl 1)
                }
                2 -> {
                    thinking = input.decodeNullableSerializableElement(
                        descriptor, 2,
                        String.serializer(),
                        thinking
                    )
                    bitmask0 = bitmask0 or (1 shl 2)
                }
                3 -> {
                    content = input.decodeNullableSerializableElement(
                        descriptor, 3,
                        String.serializer(),
                        content
                    )
                    bitmask0 = bitmask0 or (1 shl 3)
                }
                4 -> {
                    reference = input.decodeNullableSerializableElement(
                        descriptor, 4,
                        String.serializer(),
                        reference
                    )
                    bitmask0 = bitmask0 or (1 shl 4)
                }
                5 -> {
                    recommendDetails = input.decodeNullableSerializableElement(
                        descriptor, 5,
                        RecommendDetailsSerializer,
                        recommendDetails
                    )
                    bitmask0 = bitmask0 or (1 shl 5)
                }
                6 -> {
                    sendTime = input.decodeLongElement(descriptor, 6)
                    bitmask0 = bitmask0 or (1 shl 6)
                }
                7 -> {
                    sendTp = input.decodeIntElement(descriptor, 7)
                    bitmask0 = bitmask0 or (1 shl 7)
                }
                8 -> {
                    answerStatus = input.decodeNullableSerializableElement(
                        descriptor, 8,
                        Int.serializer(),
                        answerStatus
                    )
                    bitmask0 = bitmask0 or (1 shl 8)
                }
                9 -> {
                    userLike = input.decodeNullableSerializableElement(
                        descriptor, 9,
                        Int.serializer(),
                        userLike
                    )
                    bitmask0 = bitmask0 or (1 shl 9)
                }
                10 -> {
                    msgTp = input.decodeIntElement(descriptor, 10)
                    bitmask0 = bitmask0 or (1 shl 10)
                }
                11 -> {
                    files = input.decodeNullableSerializableElement(
                        descriptor, 11,
                        FileItemListSerializer,
                        files
                    )
                    bitmask0 = bitmask0 or (1 shl 11)
                }
                12 -> {
                    patientId = input.decodeNullableSerializableElement(
                        descriptor, 12,
                        String.serializer(),
                        patientId
                    )
                    bitmask0 = bitmask0 or (1 shl 12)
                }
                13 -> {
                    patientName = input.decodeNullableSerializableElement(
                        descriptor, 13,
                        String.serializer(),
                        patientName
                    )
                    bitmask0 = bitmask0 or (1 shl 13)
                }
                14 -> {
                    agent = input.decodeNullableSerializableElement(
                        descriptor, 14,
                        Int.serializer(),
                        agent
                    )
                    bitmask0 = bitmask0 or (1 shl 14)
                }
                15 -> {
                    timeWindow = input.decodeNullableSerializableElement(
                        descriptor, 15,
                        Long.serializer(),
                        timeWindow
                    )
                    bitmask0 = bitmask0 or (1 shl 15)
                }
                16 -> {
                    deepResearch = input.decodeIntElement(descriptor, 16)
                    bitmask0 = bitmask0 or (1 shl 16)
                }
                17 -> {
                    deepShowStatus = input.decodeIntElement(descriptor, 17)
                    bitmask0 = bitmask0 or (1 shl 17)
                }
                18 -> {
                    deepResearchStage = input.decodeIntElement(descriptor, 18)
                    bitmask0 = bitmask0 or (1 shl 18)
                }
                19 -> {
                    reportTitle = input.decodeNullableSerializableElement(
                        descriptor, 19,
                        String.serializer(),
                        reportTitle
                    )
                    bitmask0 = bitmask0 or (1 shl 19)
                }
                else -> throw SerializationException("An unknown field for index $index")
            }
        }
        // endStructure runs before the required-field check, so a missing field is reported only
        // after the whole structure has been consumed.
        input.endStructure(descriptor)

        // chatId, thinking, content, reference, sendTime and sendTp are required
        if ((bitmask0 and 0xDD) != 0xDD) {
            // 0xDD sets bits 0, 2, 3, 4, 6 and 7 (1+4+8+16+64+128 = 221). Example: for a record
            // lacking only sendTp, bitmask0 and 0xDD gives 0x5D, which differs from 0xDD. The
            // thrown exception names the missing elements from the descriptor.
            throwMissingFieldException(bitmask0, 0xDD, descriptor)
        }

        // Elements that were not read fall back to their declared defaults
        return HistoryRecord(
            chatId = chatId as String,
            fastGptChatId = fastGptChatId as String?,
            thinking = thinking as String?,
            content = content as String?,
            reference = reference as String?,
            recommendDetails = recommendDetails,
            sendTime = sendTime,
            sendTp = sendTp,
            answerStatus = answerStatus as Int?,
            userLike = if ((bitmask0 and (1 shl 9)) != 0) userLike as Int? else 0,
            msgTp = if ((bitmask0 and (1 shl 10)) != 0) msgTp else 1,
            files = if ((bitmask0 and (1 shl 11)) != 0) files else emptyList(),
            patientId = patientId as String?,
            patientName = patientName as String?,
            agent = if ((bitmask0 and (1 shl 14)) != 0) agent as Int? else 1,
            timeWindow = timeWindow as Long?,
            deepResearch = deepResearch,
            deepShowStatus = if ((bitmask0 and (1 shl 17)) != 0) deepShowStatus else -1,
            deepResearchStage = deepResearchStage,
            reportTitle = reportTitle as String?,
        )
    }
}
