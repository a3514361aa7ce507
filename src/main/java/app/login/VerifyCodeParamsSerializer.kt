/*
 * Serializes VerifyCodeParams as a structure of two strings, email at index 0 and type at index 1.
 * Encoding always writes both in index order; decoding accepts them in any order, records which
 * arrived in a bit mask, and rejects input missing either. The descriptor, childSerializers and
 * the element indices must stay in step, since each method addresses fields by position.
 */
package app.login

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object VerifyCodeParamsSerializer : GeneratedSerializer<VerifyCodeParams> {
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("ai.dorravex.app.ui.login.VerifyCodeParams") {
            element<String>("email")
            element<String>("type")
        }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), String.serializer())

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    override fun deserialize(decoder: Decoder): VerifyCodeParams {
        val descriptor = this.descriptor
        val composite = decoder.beginStructure(descriptor)
        var email: String? = null
        var type: String? = null
        // Bit 1 marks email and bit 2 marks type; a repeated field overwrites the earlier value
        // and sets the same bit again.
        var bitMask0 = 0
        var decoding = true
        while (decoding) {
            // -1 means the input has no more elements. Any index other than 0 or 1 throws
            // SerializationException.
            when (val index = composite.decodeElementIndex(descriptor)) {
                -1 -> decoding = false
                0 -> {
                    email = composite.decodeStringElement(descriptor, 0)
                    bitMask0 = bitMask0 or 1
                }
                1 -> {
                    type = composite.decodeStringElement(descriptor, 1)
                    bitMask0 = bitMask0 or 2
                }
                else -> throw SerializationException("An unknown field for index $index")
            }
        }

        composite.endStructure(descriptor)
        // Example: only email present gives mask 1, and 1 and 3 is 1, not 3, so the missing-field
        // exception names type.
        if (3 != (bitMask0 and 3)) {
            throwMissingFieldException(bitMask0, 3, this.descriptor)
        }

        // Neither value is null here, because the mask check throws when either was not decoded.
        return VerifyCodeParams(email!!, type!!)
    }

    override fun serialize(encoder: Encoder, value: VerifyCodeParams) {
        val descriptor = this.descriptor
        val composite = encoder.beginStructure(descriptor)
        composite.encodeStringElement(descriptor, 0, value.email)
        composite.encodeStringElement(descriptor, 1, value.type)
        composite.endStructure(descriptor)
    }
}
