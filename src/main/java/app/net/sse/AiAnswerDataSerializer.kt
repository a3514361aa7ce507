/*
 * Reads and writes AiAnswerData by hand with kotlinx.serialization, as the serializer the data
 * class names. The descriptor fixes thirteen element indexes. deserialize loops over the indexes
 * the decoder reports, keeps each value in a local and sets one bit per index in a mask, then
 * checks the mask for required fields before it calls the constructor. serialize writes the
 * elements in index order and leaves out optional ones that still hold their default, unless the
 * format asks for defaults. Adding a field means changing the descriptor, childSerializers, the
 * when branches, the constructor call and serialize together.
 */
package app.net.sse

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

// OBJECT: 单例模式
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object AiAnswerDataSerializer : GeneratedSerializer<AiAnswerData> {  // 问答数据序列化器

    /**
     * Indexes 0..12 here must match the when branches in deserialize, the order of
     * childSerializers and the constructor argument order. The optional flags mirror the
     * constructor defaults.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ai.dorravex.app.net.sse.AiAnswerData") {
        // Elements without isOptional are exactly the ones whose bits make up the required mask in
        // deserialize. Being nullable, as content and thinking are, does not make a key optional;
        // it only allows an explicit null.
        element<Int>("answerId")
        element<String?>("content")
        element<String>("gptChatId")
        element<String?>("gptResponseChatItemId", isOptional = true)
        element<String?>("plusContent")
        element<String?>("plusThinking")
        element<Int>("questionId")
        element<String?>("thinking")
        element<Int?>("agent", isOptional = true)
        // The three deepResearch elements are optional but non-null Ints. An absent key leaves
        // them at 0, which is both the constructor default and the value serialize skips.
        element<Int>("deepResearch", isOptional = true)
        element<Int>("deepResearchStage", isOptional = true)
        element<Int>("deepResearchStatus", isOptional = true)
        element<Int?>("stageId", isOptional = true)
    }

    /**
     * AiAnswerData has no type parameters, so there are no type-argument serializers to return.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }

    /**
     * The decoder may report elements in any order and may skip optional ones, so each value goes
     * into a local and construction waits until the loop ends.
     */
    override fun deserialize(decoder: Decoder): AiAnswerData {
        val dec = decoder.beginStructure(descriptor)
        // 已读取字段的位掩码
        var seen = 0
        // These starting values become the result for absent optional keys. For required keys such
        // as gptChatId, the starting value never reaches the constructor, because the mask check
        // throws first.
        var answerId    = 0
        var questionId  = 0
        var content     : String? = null
        var thinking    : String? = null
        var plusContent : String? = null
        var plusThinking: String? = null
        var gptChatId   : String  = ""
        var gptResponseChatItemId  : String? = null
        var agent              : Int?    = null
        var deepResearch       : Int    = 0
        var deepResearchStage  : Int    = 0
        var deepResearchStatus : Int    = 0
        var stageId            : Int?   = null

        while (true) {
            // -1 is the decoder's end-of-structure signal. Any other index outside 0..12 raises
            // SerializationException instead of being skipped.
            when (val index = dec.decodeElementIndex(descriptor)) {
                -1 -> break
                // Bit n of seen is set when element n is read; for example, questionId at index 6
                // sets 0x40.
                0  -> { answerId    = dec.decodeIntElement(descriptor, 0); seen = seen or 0x1 }
                1  -> { content     = dec.decodeNullableSerializableElement(descriptor, 1,  String.serializer(),  content); seen = seen or 0x2 }
                2  -> { gptChatId   = dec.decodeStringElement(descriptor, 2); seen = seen or 0x4 }
                3  -> { gptResponseChatItemId = dec.decodeNullableSerializableElement(descriptor, 3,  String.serializer(), gptResponseChatItemId); seen = seen or 0x8 }
                4  -> { plusContent = dec.decodeNullableSerializableElement(descriptor, 4,  String.serializer(), plusContent); seen = seen or 0x10 }
                5  -> { plusThinking= dec.decodeNullableSerializableElement(descriptor, 5,  String.serializer(), plusThinking); seen = seen or 0x20 }
                6  -> { questionId  = dec.decodeIntElement(descriptor, 6); seen = seen or 0x40 }
                7  -> { thinking    = dec.decodeNullableSerializableElement(descriptor, 7,  String.serializer(), thinking); seen = seen or 0x80 }
                8  -> { agent       = dec.decodeNullableSerializableElement(descriptor, 8,  Int.serializer(),    agent); seen = seen or 0x100 }
                9  -> { deepResearch        = dec.decodeIntElement(descriptor, 9); seen = seen or 0x200 }
                10 -> { deepResearchStage   = dec.decodeIntElement(descriptor, 10); seen = seen or 0x400 }
                11 -> { deepResearchStatus  = dec.decodeIntElement(descriptor, 11); seen = seen or 0x800 }
                12 -> { stageId = dec.decodeNullableSerializableElement(descriptor, 12, Int.serializer(), stageId); seen = seen or 0x1000 }
                else -> throw SerializationException("An unknown field for index $index")
            }
        }
        dec.endStructure(descriptor)
        // 必填字段：除 gptResponseChatItemId 与 agent/deepResearch* 外的全部字段
        if (0xF7 != (seen and 0xF7)) {
            // 0xF7 covers bits 0, 1, 2, 4, 5, 6 and 7 (answerId, content, gptChatId, plusContent,
            // plusThinking, questionId, thinking); stageId's 0x1000 is also outside it. Example:
            // input without thinking gives seen 0x7F, and 0x7F and 0xF7 is 0x77, which is not
            // 0xF7, so the missing-field exception is thrown.
            throwMissingFieldException(seen, 0xF7, descriptor)
        }
        // Arguments are passed by position in descriptor index order, which matches the
        // constructor's parameter order. Swapping two fields of the same type here would still
        // compile.
        return AiAnswerData(answerId, content, gptChatId, gptResponseChatItemId, plusContent, plusThinking, questionId, thinking, agent, deepResearch, deepResearchStage, deepResearchStatus, stageId)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Int.serializer(),                         // answerId
        String.serializer().nullable,   // content
        String.serializer(),                      // gptChatId
        String.serializer().nullable,   // gptResponseChatItemId
        String.serializer().nullable,   // plusContent
        String.serializer().nullable,   // plusThinking
        Int.serializer(),                         // questionId
        String.serializer().nullable,   // thinking
        Int.serializer().nullable,      // agent
        Int.serializer(),                         // deepResearch
        Int.serializer(),                         // deepResearchStage
        Int.serializer(),                         // deepResearchStatus
        Int.serializer().nullable       // stageId
    )

    /**
     * Required elements are always written, with explicit nulls for the nullable ones, because
     * deserialize demands their keys.
     */
    override fun serialize(encoder: Encoder, value: AiAnswerData) {
        val enc = encoder.beginStructure(descriptor)
        enc.encodeIntElement(descriptor, 0, value.answerId)
        enc.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.content)
        enc.encodeStringElement(descriptor, 2, value.gptChatId)
        // An optional element is written only when it differs from its default or when
        // shouldEncodeElementDefault asks for it (for Json, the encodeDefaults setting). An
        // omitted element decodes back to the same default, so a round trip keeps the value.
        if (enc.shouldEncodeElementDefault(descriptor, 3) || value.gptResponseChatItemId != null)
            enc.encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.gptResponseChatItemId)

        enc.encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.plusContent)
        enc.encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.plusThinking)
        enc.encodeIntElement(descriptor, 6, value.questionId)
        enc.encodeNullableSerializableElement(descriptor, 7, String.serializer(), value.thinking)
        if (enc.shouldEncodeElementDefault(descriptor, 8) || value.agent != null)
            enc.encodeNullableSerializableElement(descriptor, 8, Int.serializer(), value.agent)
        if (enc.shouldEncodeElementDefault(descriptor, 9) || value.deepResearch != 0)
            enc.encodeIntElement(descriptor, 9, value.deepResearch)
        if (enc.shouldEncodeElementDefault(descriptor, 10) || value.deepResearchStage != 0)
            enc.encodeIntElement(descriptor, 10, value.deepResearchStage)
        if (enc.shouldEncodeElementDefault(descriptor, 11) || value.deepResearchStatus != 0)
            enc.encodeIntElement(descriptor, 11, value.deepResearchStatus)
        if (enc.shouldEncodeElementDefault(descriptor, 12) || value.stageId != null)
            enc.encodeNullableSerializableElement(descriptor, 12, Int.serializer(), value.stageId)
        enc.endStructure(descriptor)
    }
}
