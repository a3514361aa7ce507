/*
 * Encodes and decodes DeepResearchSampleQuestion as a structure of two fields, id then text,
 * described by the descriptor below. Encoding skips a field equal to its default (0 or empty)
 * unless the format asks for defaults. Decoding takes fields in whatever order the decoder yields
 * them and records each one read in a bit mask. It then passes that mask, with the values read, to
 * the DeepResearchSampleQuestion constructor that takes seen.
 */
package app.ui.home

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

/**
 * Hand-written equivalent of kotlinx.serialization generated code for:
 *
 * ```kotlin
 * @Serializable
 * data class DeepResearchSampleQuestion(
 *     val id: Int = 0,
 *     val text: String = "",
 * )
 * ```
 */
@OptIn(InternalSerializationApi::class)
object DeepResearchSampleQuestionSerializer : GeneratedSerializer<DeepResearchSampleQuestion> {

    /**
     * Both elements are optional, so input lacking either key still decodes; the element order
     * fixes the indices 0 and 1 used throughout.
     */
    private val serialDescriptor: SerialDescriptor = buildClassSerialDescriptor("ai.dorravex.app.ui.home.DeepResearchSampleQuestion") {
        element<Int>("id", isOptional = true)
        element<String>("text", isOptional = true)
    }

    override val descriptor: SerialDescriptor get() = serialDescriptor

    override fun typeParametersSerializers(): Array<KSerializer<*>> = arrayOf()

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            Int.serializer(),
            String.serializer(),
        )
    }

    override fun serialize(encoder: Encoder, value: DeepResearchSampleQuestion) {
        val composite = encoder.beginStructure(serialDescriptor)
        // Example: with id 0 and a format not asking for defaults, no id key is written at all.
        if (composite.shouldEncodeElementDefault(serialDescriptor, 0) || value.id != 0) {
            composite.encodeIntElement(serialDescriptor, 0, value.id)
        }
        if (composite.shouldEncodeElementDefault(serialDescriptor, 1) || value.text != "") {
            composite.encodeStringElement(serialDescriptor, 1, value.text)
        }
        composite.endStructure(serialDescriptor)
    }

    override fun deserialize(decoder: Decoder): DeepResearchSampleQuestion {
        val composite = decoder.beginStructure(serialDescriptor)

        // Bit 0 is set when id is read and bit 1 when text is read, so reading both gives 3.
        var seen = 0
        var id = 0
        // Stays null when text is absent, so the constructor receives null rather than an empty
        // string.
        var text: String? = null

        var reading = true
        while (reading) {
            // Any index other than 0 or 1 throws SerializationException.
            when (val elementIndex = composite.decodeElementIndex(serialDescriptor)) {
                CompositeDecoder.DECODE_DONE -> reading = false

                0 -> {
                    id = composite.decodeIntElement(serialDescriptor, 0)
                    seen = seen or 1
                }

                1 -> {
                    text = composite.decodeStringElement(serialDescriptor, 1)
                    seen = seen or (1 shl 1)
                }

                else -> throw SerializationException("An unknown field for index $elementIndex")
            }
        }
        composite.endStructure(serialDescriptor)

        return DeepResearchSampleQuestion(
            seen = seen,
            id = id,
            text = text,
        )
    }
}
