/*
 * Serializes MedDetailParams as a structure with one required string element, docId, at index 0.
 * Deserialization reads element indices until DECODE_DONE, so field order does not matter. Any
 * other index throws SerializationException, and a missing docId throws MissingFieldException.
 * Serialization always writes exactly that one element.
 */
package app.ui.home

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
internal object DetailParamsSerializer : GeneratedSerializer<MedDetailParams> {
    /**
     * Index 0 here must match the indices used in decodeStringElement, encodeStringElement and the
     * order in childSerializers.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("ai.dorravex.app.ui.home.MedDetailParams") {
            element("docId", String.serializer().descriptor, isOptional = false)
        }

    /**
     * The type has no type parameters, so this array is empty.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }

    override fun deserialize(decoder: Decoder): MedDetailParams {
        val descriptor = descriptor
        val b = decoder.beginStructure(descriptor)
        var loop = true
        // Stays null until index 0 is read; if index 0 appears twice, the later value overwrites
        // the earlier one.
        var docId: String? = null
        while (loop) {
            when (val it = b.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> loop = false
                // Any index other than 0 is rejected with SerializationException.
                0 -> docId = b.decodeStringElement(descriptor, it)
                else -> throw SerializationException("An unknown field for index $it")
            }
        }
        b.endStructure(descriptor)
        // The required check runs after endStructure, so an input with no fields, such as {},
        // fails here and names docId.
        if (docId == null) throw MissingFieldException("docId", descriptor.serialName)
        return MedDetailParams(docId)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(String.serializer())
    }

    override fun serialize(encoder: Encoder, value: MedDetailParams) {
        val descriptor = descriptor
        encoder.beginStructure(descriptor).run {
            encodeStringElement(descriptor, 0, value.docId)
            endStructure(descriptor)
        }
    }
}
