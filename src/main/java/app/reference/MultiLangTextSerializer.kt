/*
 * Converts MultiLangText to and from a structure of two optional string fields, zh at index 0 and
 * en at index 1. The descriptor fixes those indices, and serialize, deserialize and
 * childSerializers must keep the same order. Encoding drops a field whose value is the empty
 * default unless the encoder asks for defaults. Decoding fills any absent field with an empty
 * string.
 */
package app.reference

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object MultiLangTextSerializer : GeneratedSerializer<MultiLangText> {
    /**
     * Both elements are optional, so input that lacks either key still decodes.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("ai.dorravex.app.ui.home.refs.MultiLangText") {
            element<String>("zh", isOptional = true)
            element<String>("en", isOptional = true)
        }

    override fun serialize(encoder: Encoder, value: MultiLangText) {
        val key_zh_0: CompositeEncoder = encoder.beginStructure(descriptor)
        // With a Json that leaves encodeDefaults off, MultiLangText(zh = "", en = "hi") writes
        // only the en field.
        if ((!key_zh_0.shouldEncodeElementDefault(descriptor, 0)) && (value.zh == "")) {
            Unit
        } else {
            key_zh_0.encodeStringElement(descriptor, 0 /* zh */, value.zh)
        }
        if ((!key_zh_0.shouldEncodeElementDefault(descriptor, 1)) && (value.en == "")) {
            Unit
        } else {
            key_zh_0.encodeStringElement(descriptor, 1 /* en */, value.en)
        }
        key_zh_0.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): MultiLangText {
        // Null marks a field not yet seen, and a repeated key overwrites the earlier value.
        var zh_0: String? = null
        var en_0: String? = null
        val key_zh_0: CompositeDecoder = decoder.beginStructure(descriptor)
        do {
            // The loop runs until DECODE_DONE. Any index other than 0 or 1 throws
            // SerializationException.
            val key: Int = key_zh_0.decodeElementIndex(descriptor)
            when (key) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> zh_0 = key_zh_0.decodeStringElement(descriptor, 0)
                1 -> en_0 = key_zh_0.decodeStringElement(descriptor, 1)
                else -> throw SerializationException("An unknown field for index $key")
            }
        } while (true)
        key_zh_0.endStructure(descriptor)
        // Absent fields become empty strings, so an empty object decodes to MultiLangText("", "").
        return MultiLangText(zh = (zh_0 ?: ""), en = (en_0 ?: ""))
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // The order matches the descriptor indices.
        return arrayOf(String.serializer(), String.serializer())
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }
}
