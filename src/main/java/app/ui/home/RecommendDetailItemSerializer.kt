/*
 * Reads and writes RecommendDetailItem as six optional, nullable elements: id, link, picUrl,
 * releaseTime, title and question. Deserialize takes the fields in whatever order the decoder
 * reports them. It sets one mask bit per field read and hands the mask and the values to the
 * constructor, which can then tell an absent key from an explicit null. Serialize leaves out null
 * fields unless the encoder asks for defaults, so decoding its own output gives back the same
 * values.
 */
package app.ui.home

import app.helpers.IntToStringSerializer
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

@OptIn(InternalSerializationApi::class)
object RecommendDetailItemSerializer : GeneratedSerializer<RecommendDetailItem> {

    override val descriptor: SerialDescriptor

    init {
        // Marking every element optional lets the decoder accept input that is missing any of
        // them. The order here gives the index used in each branch below.
        val serialDescriptor = buildClassSerialDescriptor("ai.dorravex.app.ui.home.AIListAdapter.Item.RecommendDetailItem") {
            element<String?>("id", isOptional = true)
            element<String?>("link", isOptional = true)
            element<String?>("picUrl", isOptional = true)
            element<Long?>("releaseTime", isOptional = true)
            element<String?>("title", isOptional = true)
            element<String?>("question", isOptional = true)
        }
        descriptor = serialDescriptor
    }

    override fun deserialize(decoder: Decoder): RecommendDetailItem {
        val descriptorSerial = descriptor
        val composite = decoder.beginStructure(descriptorSerial)
        // Bit flags of the fields that were read, handed on to the constructor
        var seenMask = 0
        var id: String? = null
        var link: String? = null
        var picUrl: String? = null
        var releaseTime: Long? = null
        var title: String? = null
        var question: String? = null
        var reading = true
        while (reading) {
            val index = composite.decodeElementIndex(descriptorSerial)
            when (index) {
                -1 -> reading = false
                0 -> {
                    // The id goes through IntToStringSerializer rather than the plain string
                    // serializer. The current value is passed as the previous value, which a
                    // decoder may use if the key appears twice.
                    id = composite.decodeNullableSerializableElement(descriptorSerial, 0, IntToStringSerializer, id)
                    seenMask = seenMask or 0x1
                }

                1 -> {
                    link = composite.decodeNullableSerializableElement(descriptorSerial, 1, String.serializer(), link)
                    seenMask = seenMask or 0x2
                }

                2 -> {
                    picUrl = composite.decodeNullableSerializableElement(descriptorSerial, 2, String.serializer(), picUrl)
                    seenMask = seenMask or 0x4
                }

                3 -> {
                    releaseTime = composite.decodeNullableSerializableElement(descriptorSerial, 3, Long.serializer(), releaseTime)
                    seenMask = seenMask or 0x8
                }

                4 -> {
                    title = composite.decodeNullableSerializableElement(descriptorSerial, 4, String.serializer(), title)
                    // With only id and title present, the mask ends as 0x1 or 0x10, which is 0x11,
                    // and the other four fields stay null.
                    seenMask = seenMask or 0x10
                }

                5 -> {
                    question = composite.decodeNullableSerializableElement(descriptorSerial, 5, String.serializer(), question)
                    seenMask = seenMask or 0x20
                }

                else -> throw SerializationException("An unknown field for index $index")
            }
        }
        composite.endStructure(descriptorSerial)
        // A value still null here may be an absent key or an explicit null, and the mask passed
        // first is what separates the two.
        return RecommendDetailItem(seenMask, id, link, picUrl, releaseTime, title, question)
    }

    /**
     * Each serializer is wrapped as nullable to match the element types, with
     * IntToStringSerializer in the id slot just as in deserialize.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf<KSerializer<*>>(
            IntToStringSerializer.nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            Long.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable
        )
    }

    override fun serialize(encoder: Encoder, value: RecommendDetailItem) {
        val descriptorSerial = descriptor
        val composite = encoder.beginStructure(descriptorSerial)
        // A field is written when it is non-null, or when shouldEncodeElementDefault says the
        // format wants defaults. With Json and encodeDefaults off, a null id or link is simply
        // left out of the output.
        if (composite.shouldEncodeElementDefault(descriptorSerial, 0) || value.id != null) {
            composite.encodeNullableSerializableElement(descriptorSerial, 0, IntToStringSerializer, value.id)
        }
        if (composite.shouldEncodeElementDefault(descriptorSerial, 1) || value.link != null) {
            composite.encodeNullableSerializableElement(descriptorSerial, 1, String.serializer(), value.link)
        }
        if (composite.shouldEncodeElementDefault(descriptorSerial, 2) || value.picUrl != null) {
            composite.encodeNullableSerializableElement(descriptorSerial, 2, String.serializer(), value.picUrl)
        }
        if (composite.shouldEncodeElementDefault(descriptorSerial, 3) || value.releaseTime != null) {
            composite.encodeNullableSerializableElement(descriptorSerial, 3, Long.serializer(), value.releaseTime)
        }
        if (composite.shouldEncodeElementDefault(descriptorSerial, 4) || value.title != null) {
            composite.encodeNullableSerializableElement(descriptorSerial, 4, String.serializer(), value.title)
        }
        if (composite.shouldEncodeElementDefault(descriptorSerial, 5) || value.question != null) {
            composite.encodeNullableSerializableElement(descriptorSerial, 5, String.serializer(), value.question)
        }
        composite.endStructure(descriptorSerial)
    }
}
