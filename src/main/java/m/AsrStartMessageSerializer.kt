/*
 * Encodes and decodes AsrStartMessage by hand as a two-element structure: an optional type string
 * at index 0 and a required data object at index 1, which is delegated to AsrStartDataSerializer.
 * Decoding defaults type to "start" and throws when data never arrives. Encoding drops a default
 * type unless the format encodes defaults.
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

@OptIn(InternalSerializationApi::class)
object AsrStartMessageSerializer : GeneratedSerializer<AsrStartMessage> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ai.dorravex.app.net.speech.AsrStartMessage") {
        element<String>("type", isOptional = true)
        // There is no isOptional here, so the descriptor marks data as required, matching the
        // check in deserialize.
        element<AsrStartData>("data")
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            String.serializer(),
            AsrStartDataSerializer
        )

    override fun deserialize(decoder: Decoder): AsrStartMessage {
        // 5.1 开启结构解码
        var composite = decoder.beginStructure(descriptor)

        var seen = 0
        var type: String = "start"
        // Null until index 1 is decoded; it stays null only when the missing-field check below
        // throws.
        var data: AsrStartData? = null

        loop@ while (true) {
            when (val index = composite.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break@loop
                0 -> {
                    type = composite.decodeStringElement(descriptor, 0)
                    seen = seen or 0x1
                }
                1 -> {
                    // The nested object goes through AsrStartDataSerializer, so its own defaults
                    // and its context check apply inside this message.
                    data = composite.decodeSerializableElement(
                        descriptor,
                        1,
                        AsrStartDataSerializer,
                        data
                    )
                    seen = seen or 0x2
                }
                else -> throw SerializationException("An unknown field for index $index")
            }
        }

        // 5.4 结束结构解码
        composite.endStructure(descriptor)

        // data 缺失时抛出缺少字段异常
        if ((seen and 0x2) != 0x2) {
            // With seen = 0x1 (only type present) this throws and reports data as missing, so the
            // non-null assertion below runs only after data was decoded.
            throwMissingFieldException(seen, 0x2, descriptor)
        }
        return AsrStartMessage(type, data!!)
    }

    override fun serialize(encoder: Encoder, value: AsrStartMessage) {
        // 6.1 开启结构编码
        var composite = encoder.beginStructure(descriptor)

        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.type != "start") {
            composite.encodeStringElement(descriptor, 0, value.type)
        }
        // data has no default, so it is written on every call.
        composite.encodeSerializableElement(
            descriptor,
            1,
            AsrStartDataSerializer,
            value.data
        )

        // 6.9 结束结构编码
        composite.endStructure(descriptor)
    }
}
