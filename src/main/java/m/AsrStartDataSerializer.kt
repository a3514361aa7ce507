/*
 * Converts AsrStartData to and from a structured format such as JSON by hand, using the snake_case
 * key names listed in the descriptor. Element indexes 0 to 7 bind the descriptor,
 * childSerializers, the decode branches and the encode calls together, so a field that is added or
 * moved must keep the same index in all four. Decoding starts from the class defaults, overwrites
 * each key that arrives, and fails when context is absent. Encoding drops the seven optional
 * fields when they equal their defaults, unless the format is set to encode defaults, and always
 * writes context.
 */
package m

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
import kotlinx.serialization.internal.throwMissingFieldException

/**
 * GeneratedSerializer and throwMissingFieldException belong to the library's internal API, which
 * needs this opt-in to compile.
 */
@OptIn(InternalSerializationApi::class)
object AsrStartDataSerializer : GeneratedSerializer<AsrStartData> {
    // 2. 声明当前序列化器对应的描述符（context 为必填字段，其余字段可省略）
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ai.dorravex.app.net.speech.AsrStartData") {
        element<String>("format", isOptional = true)
        element<String>("sample", isOptional = true)
        element<String>("variable", isOptional = true)
        element<String>("punctuation", isOptional = true)
        element<String>("post_proc", isOptional = true)
        element<String>("max_end_silence", isOptional = true)
        element<String>("speaker_separate", isOptional = true)
        element<String>("context")
    }

    // 3. 类型参数占位：没有泛型类型参数，返回空数组
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    // 4. 【核心】获取所有属性的序列化器（顺序必须和属性一致）
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            String.serializer(), String.serializer(), String.serializer(), String.serializer(),
            String.serializer(), String.serializer(), String.serializer(), String.serializer()
        )

    // 5. 反序列化：bytes → Kotlin 对象
    override fun deserialize(decoder: Decoder): AsrStartData {
        // 5.1 开启结构解码
        var composite = decoder.beginStructure(descriptor)

        // 未出现的可选字段保持默认值，seen 记录已解码的字段
        var seen = 0
        // These starting values copy the AsrStartData defaults, so an omitted key decodes to the
        // same value the constructor would give.
        var format: String = "pcm"
        var sample: String = "16k"
        var variable: String = "false"
        var punctuation: String = "true"
        var postProc: String = "true"
        var maxEndSilence: String = "200"
        var speakerSeparate: String = "false"
        // The empty string is never returned: a message without context throws below, before
        // construction.
        var context: String = ""

        // The decoder may hand back indexes in the order the keys appear in the input, not in
        // descriptor order, so each branch stands alone.
        loop@ while (true) {
            when (val index = composite.decodeElementIndex(descriptor)) {
                // DECODE_DONE ends the loop once every key present has been read; absent keys are
                // never visited.
                CompositeDecoder.DECODE_DONE -> break@loop
                0 -> {
                    format = composite.decodeStringElement(descriptor, 0)
                    // Each element sets its own bit, with element i setting 1 shl i; a key given
                    // twice keeps its last value.
                    seen = seen or 0x1
                }
                1 -> {
                    sample = composite.decodeStringElement(descriptor, 1)
                    seen = seen or 0x2
                }
                2 -> {
                    variable = composite.decodeStringElement(descriptor, 2)
                    seen = seen or 0x4
                }
                3 -> {
                    punctuation = composite.decodeStringElement(descriptor, 3)
                    seen = seen or 0x8
                }
                4 -> {
                    postProc = composite.decodeStringElement(descriptor, 4)
                    seen = seen or 0x10
                }
                5 -> {
                    maxEndSilence = composite.decodeStringElement(descriptor, 5)
                    seen = seen or 0x20
                }
                6 -> {
                    speakerSeparate = composite.decodeStringElement(descriptor, 6)
                    seen = seen or 0x40
                }
                7 -> {
                    context = composite.decodeStringElement(descriptor, 7)
                    seen = seen or 0x80
                }
                else -> throw SerializationException("An unknown field for index $index")
            }
        }

        // 5.5 结束结构解码
        composite.endStructure(descriptor)

        // context 缺失时抛出缺少字段异常
        if ((seen and 0x80) != 0x80) {
            // Example: input with only format and sample gives seen = 0x3; 0x3 and 0x80 is 0, so
            // the exception reports context as missing.
            throwMissingFieldException(seen, 0x80, descriptor)
        }

        // 5.6 构造最终的 AsrStartData 对象
        return AsrStartData(
            format = format,
            sample = sample,
            variable = variable,
            punctuation = punctuation,
            postProc = postProc,
            maxEndSilence = maxEndSilence,
            speakerSeparate = speakerSeparate,
            context = context
        )
    }

    // 6. 序列化：Kotlin 对象 → bytes
    override fun serialize(encoder: Encoder, value: AsrStartData) {
        // 6.1 开启结构编码
        var composite = encoder.beginStructure(descriptor)

        // With default Json settings a format of "pcm" is left out entirely; the reader then
        // restores "pcm" from its own default, so both sides stay in step.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.format != "pcm") {
            composite.encodeStringElement(descriptor, 0, value.format)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 1) || value.sample != "16k") {
            composite.encodeStringElement(descriptor, 1, value.sample)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 2) || value.variable != "false") {
            composite.encodeStringElement(descriptor, 2, value.variable)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 3) || value.punctuation != "true") {
            composite.encodeStringElement(descriptor, 3, value.punctuation)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 4) || value.postProc != "true") {
            composite.encodeStringElement(descriptor, 4, value.postProc)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 5) || value.maxEndSilence != "200") {
            composite.encodeStringElement(descriptor, 5, value.maxEndSilence)
        }
        if (composite.shouldEncodeElementDefault(descriptor, 6) || value.speakerSeparate != "false") {
            composite.encodeStringElement(descriptor, 6, value.speakerSeparate)
        }

        // context is written unconditionally because deserialize treats it as required.
        composite.encodeStringElement(descriptor, 7, value.context)

        // 6.9 结束结构编码
        composite.endStructure(descriptor)
    }
}
