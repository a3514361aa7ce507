/*
 * Reads and writes ReferenceTranslateParams as a title string and a list of snippet strings. The
 * descriptor from init fixes title at index 0 and snippets at index 1, and deserialize, serialize
 * and childSerializers all share these indices. Deserialize accepts the two keys in either order
 * and then requires both of them, while serialize always writes both.
 */
package app.ui.home

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class)
object ReferenceTranslateParamsSerializer : GeneratedSerializer<ReferenceTranslateParams> {

    override val descriptor: SerialDescriptor

    init {
        val serialDescriptor = buildClassSerialDescriptor("ai.dorravex.app.ui.home.ReferenceTranslateParams") {
            element<String>("title")
            element<List<String>>("snippets")
        }
        descriptor = serialDescriptor
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): ReferenceTranslateParams {
        val descriptorSerial = descriptor
        val composite = decoder.beginStructure(descriptorSerial)
        // Both values start as null so that a missing key can be caught after the loop instead of
        // quietly producing an empty value.
        var title: String? = null
        var reading = true
        var snippets: List<String>? = null
        // Bit flags of the fields that were read
        var seenMask = 0
        while (reading) {
            val index = composite.decodeElementIndex(descriptorSerial)
            when (index) {
                -1 -> reading = false
                0 -> {
                    title = composite.decodeStringElement(descriptorSerial, 0)
                    seenMask = seenMask or 0x1
                }

                1 -> {
                    // The list is decoded whole with a new ListSerializer. snippets is passed as
                    // the previous value, which a decoder may use if the key appears twice.
                    snippets = composite.decodeSerializableElement(descriptorSerial, 1, ListSerializer(String.serializer()), snippets)
                    seenMask = seenMask or 0x2
                }

                else -> throw SerializationException("An unknown field for index $index")
            }
        }
        composite.endStructure(descriptorSerial)
        // Input with only a title, or only snippets, throws SerializationException naming the
        // missing field. An empty snippets list is accepted.
        return ReferenceTranslateParams(
            title ?: throw SerializationException("Field 'title' is required"),
            snippets ?: throw SerializationException("Field 'snippets' is required")
        )
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf<KSerializer<*>>(
            String.serializer(),
            ListSerializer(String.serializer())
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: ReferenceTranslateParams) {
        val descriptorSerial = descriptor
        val composite = encoder.beginStructure(descriptorSerial)
        composite.encodeStringElement(descriptorSerial, 0, value.title)
        // Both elements are written unconditionally, so an empty snippets list still appears in
        // the output.
        composite.encodeSerializableElement(descriptorSerial, 1, ListSerializer(String.serializer()), value.snippets)
        composite.endStructure(descriptorSerial)
    }
}
