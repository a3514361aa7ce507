/*
 * Converts ReferenceTranslateData to and from a kotlinx.serialization structure with two optional
 * elements, titleCn and snippetsCn. Serialize leaves out any element still at its default unless
 * the encoder asks for defaults. Deserialize fills any element that did not arrive with that same
 * default, so an empty title and an empty list can be written as no elements and read back
 * unchanged. One lazily built list serializer is shared by all three methods.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.home

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

object ReferenceTranslateDataSerializer : GeneratedSerializer<ReferenceTranslateData> {

    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ai.dorravex.app.ui.home.ReferenceTranslateData") {
        element<String>("titleCn", isOptional = true)  // titleCn — optional (has default)
        element<List<String>>("snippetsCn", isOptional = true)  // snippetsCn — optional (has default)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    /**
     * It is built on first use and then reused by childSerializers, serialize and deserialize.
     */
    private val snippetsCnSerializer: Lazy<KSerializer<List<String>>> = lazy { ListSerializer(String.serializer()) }

    /**
     * The order matches the descriptor: the String title, then the list of Strings.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val snippetsSerializer = snippetsCnSerializer.value
        return arrayOf(
            String.serializer(),
            snippetsSerializer
        )
    }

    override fun serialize(encoder: Encoder, value: ReferenceTranslateData) {
        val output = encoder.beginStructure(descriptor)
        val snippetsSerializer = snippetsCnSerializer.value

        // A non-empty title is always written, while an empty one is written only when
        // shouldEncodeElementDefault returns true for index 0.
        if (output.shouldEncodeElementDefault(
                descriptor, 0
            ) || value.titleCn != ""
        ) {
            output.encodeStringElement(
                descriptor, 0,
                value.titleCn
            )
        }
        if (output.shouldEncodeElementDefault(
                descriptor, 1
            ) || value.snippetsCn != emptyList<String>()
        ) {
            output.encodeSerializableElement(
                descriptor, 1,
                snippetsSerializer, value.snippetsCn
            )
        }

        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): ReferenceTranslateData {
        val input = decoder.beginStructure(descriptor)
        val snippetsSerializer = snippetsCnSerializer.value
        var bitMask0 = 0
        var local0: String? = null
        var local1: List<String>? = null

        var processing = true
        while (processing) {
            val index = input.decodeElementIndex(descriptor)
            when (index) {
                CompositeDecoder.DECODE_DONE -> processing = false
                0 -> {
                    local0 = input.decodeStringElement(
                        descriptor, 0
                    )
                    bitMask0 = bitMask0 or 1
                }

                1 -> {
                    // The current list is passed as the previous value, so a repeated key is
                    // decoded together with what was already read.
                    local1 = input.decodeSerializableElement(
                        descriptor, 1,
                        snippetsSerializer, local1
                    ) as List<String>?
                    bitMask0 = bitMask0 or 2
                }

                else -> throw SerializationException("An unknown field for index $index")
            }
        }

        input.endStructure(descriptor)
        // Missing fields take their defaults.
        return ReferenceTranslateData(
            titleCn = local0 ?: "",
            snippetsCn = local1 ?: emptyList()
        )
    }
}
