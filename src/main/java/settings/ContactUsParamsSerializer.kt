/*
 * A hand-written kotlinx.serialization serializer for ContactUsParams with two required string
 * elements, email at index 0 and content at index 1. deserialize records each index it sees in a
 * bit mask and rejects input that lacks either element. serialize always writes both, in index
 * order.
 */
package settings

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor

import kotlinx.serialization.internal.throwMissingFieldException
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@OptIn(InternalSerializationApi::class)
object ContactUsParamsSerializer : GeneratedSerializer<ContactUsParams> {
    /**
     * Neither element is marked optional, so the default values declared in ContactUsParams are
     * never used when decoding.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("ai.dorravex.app.ui.settings.ContactUsParams") {
            element<String>("email")
            element<String>("content")
        }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    override fun deserialize(decoder: Decoder): ContactUsParams {
        val composite = decoder.beginStructure(descriptor)
        var email: String? = null
        var content: String? = null
        var bitMask = 0
        var decoding = true
        // Reads elements in whatever order the decoder reports them until it returns -1. Any index
        // other than 0, 1 or -1 throws.
        loop@ while (decoding) {
            val index = composite.decodeElementIndex(descriptor)
            when (index) {
                -1 -> decoding = false
                0 -> {
                    email = composite.decodeStringElement(descriptor, 0)
                    bitMask = bitMask or 0b1
                }
                1 -> {
                    content = composite.decodeStringElement(descriptor, 1)
                    bitMask = bitMask or 0b10
                }
                else -> throw SerializationException("An unknown field for index $index")
            }
        }
        composite.endStructure(descriptor)
        // For example, input with only email gives bitMask 0b01, and 0b01 and 0b11 is 0b01, not
        // 0b11, so the missing-field exception is thrown. Past this check both locals are
        // non-null, so the !! below cannot fail.
        if (bitMask and 0b11 != 0b11) {
            throwMissingFieldException(bitMask, 0b11, descriptor)
        }
        return ContactUsParams(
            email!!,
            content!!
        )
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), String.serializer())

    override fun serialize(encoder: Encoder, value: ContactUsParams) {
        val composite = encoder.beginStructure(descriptor)
        val output = composite
        output.encodeStringElement(descriptor, 0, value.email)
        output.encodeStringElement(descriptor, 1, value.content)
        composite.endStructure(descriptor)
    }
}
