/*
 * Converts ReferenceIconConfig to and from a structure of three optional string fields, asset, url
 * and localRes, at indices 0, 1 and 2. Encoding leaves out any field that is an empty string
 * unless the encoder asks for defaults. Decoding turns every absent field back into an empty
 * string. The descriptor order ties together the indices used by serialize, deserialize and
 * childSerializers.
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
object ReferenceIconConfigSerializer : GeneratedSerializer<ReferenceIconConfig> {
    /**
     * All three elements are optional, so an empty JSON object decodes without error.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("ai.dorravex.app.ui.home.refs.ReferenceIconConfig") {
            element<String>("asset", isOptional = true)
            element<String>("url", isOptional = true)
            element<String>("localRes", isOptional = true)
        }

    override fun serialize(encoder: Encoder, value: ReferenceIconConfig) {
        val key_zh_0: CompositeEncoder = encoder.beginStructure(descriptor)
        // For example, with encodeDefaults off, asset "a" with url and localRes empty encodes as
        // {"asset":"a"}.
        if ((!key_zh_0.shouldEncodeElementDefault(descriptor, 0)) && (value.asset == "")) {
            Unit
        } else {
            key_zh_0.encodeStringElement(descriptor, 0 /* asset */, value.asset)
        }
        if ((!key_zh_0.shouldEncodeElementDefault(descriptor, 1)) && (value.url == "")) {
            Unit
        } else {
            key_zh_0.encodeStringElement(descriptor, 1 /* url */, value.url)
        }
        if ((!key_zh_0.shouldEncodeElementDefault(descriptor, 2)) && (value.localRes == "")) {
            Unit
        } else {
            key_zh_0.encodeStringElement(descriptor, 2 /* localRes */, value.localRes)
        }
        key_zh_0.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): ReferenceIconConfig {
        // Null marks a field not yet read, and a key that appears twice keeps its last value.
        var asset_0: String? = null
        var url_0: String? = null
        var localRes_0: String? = null
        val key_zh_0: CompositeDecoder = decoder.beginStructure(descriptor)
        do {
            // The loop reads until DECODE_DONE. An index outside 0 to 2 throws
            // SerializationException.
            val key: Int = key_zh_0.decodeElementIndex(descriptor)
            when (key) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> asset_0 = key_zh_0.decodeStringElement(descriptor, 0)
                1 -> url_0 = key_zh_0.decodeStringElement(descriptor, 1)
                2 -> localRes_0 = key_zh_0.decodeStringElement(descriptor, 2)
                else -> throw SerializationException("An unknown field for index $key")
            }
        } while (true)
        key_zh_0.endStructure(descriptor)
        // Each missing field becomes an empty string, matching the skip rule in serialize.
        return ReferenceIconConfig(
            asset = (asset_0 ?: ""),
            url = (url_0 ?: ""),
            localRes = (localRes_0 ?: "")
        )
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // One string serializer per descriptor index, in the same order.
        return arrayOf(String.serializer(), String.serializer(), String.serializer())
    }

    /**
     * There are no type parameters, so the array is empty.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }
}
