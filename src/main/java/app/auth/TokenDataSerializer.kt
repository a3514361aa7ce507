/*
 * Converts TokenData to and from a kotlinx.serialization format by walking a five-element class
 * descriptor. The descriptor, childSerializers and both methods share one element order: 0
 * accessToken, 1 expiresIn, 2 refreshToken, 3 tokenType, 4 isNewUser. A field change must
 * therefore be made in all four places. Decoding records each index it reads in a bitmask and
 * rejects input missing any of the first four. Encoding always writes those four, and writes
 * isNewUser only when it is set or when the format encodes defaults.
 */
package app.auth

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder.Companion.DECODE_DONE
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object TokenDataSerializer : GeneratedSerializer<TokenData> {
    /**
     * The serial name identifies this structure to the format. Only isNewUser is marked optional,
     * matching the only constructor parameter that has a default.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ai.dorravex.app.TokenData") {
        element<String>("accessToken")
        element<Int>("expiresIn")
        element<String>("refreshToken")
        element<String>("tokenType")
        element<Boolean?>("isNewUser", isOptional = true)
    }
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf<KSerializer<*>>(String.serializer(), Int.serializer(), String.serializer(), String.serializer(), Boolean.serializer().nullable)
    override fun deserialize(decoder: Decoder): TokenData {
        val descriptor = descriptor
        val composite = decoder.beginStructure(descriptor)
        // Bit n is set once element n is read; reading all four required fields gives 1|2|4|8 =
        // 15.
        var flagFields0 = 0
        var elementi: Int
        var field0: String? = null
        var field1: Int = 0
        var field2: String? = null
        var field3: String? = null
        var field4: Boolean? = null
        var loop = true
        while (loop) {
            // Elements are handled in whatever order the decoder reports them. The loop ends only
            // on DECODE_DONE, and any other index outside 0 to 4 is rejected.
            elementi = composite.decodeElementIndex(descriptor)
            when (elementi) {
                DECODE_DONE -> loop = false
                0 -> {
                    field0 = composite.decodeStringElement(descriptor, 0)
                    flagFields0 = flagFields0 or 1
                }
                1 -> {
                    field1 = composite.decodeIntElement(descriptor, 1)
                    flagFields0 = flagFields0 or 2
                }
                2 -> {
                    field2 = composite.decodeStringElement(descriptor, 2)
                    flagFields0 = flagFields0 or 4
                }
                3 -> {
                    field3 = composite.decodeStringElement(descriptor, 3)
                    flagFields0 = flagFields0 or 8
                }
                4 -> {
                    field4 = composite.decodeNullableSerializableElement(descriptor, 4, Boolean.serializer(), field4)
                    flagFields0 = flagFields0 or 16
                }
                else -> throw SerializationException("An unknown field for index $elementi")
            }
        }
        composite.endStructure(descriptor)
        // Masking with 15 ignores the optional bit 16. Input without refreshToken gives at most
        // 1|2|8|16 = 27, and 27 and 15 = 11, so a missing-field error is thrown.
        if (flagFields0 and 15 != 15) throwMissingFieldException(flagFields0, 15, descriptor)
        // The non-null assertions cannot fail after the mask check, and field1 needs none because
        // it is a primitive Int.
        return TokenData(field0!!, field1, field2!!, field3!!, field4)
    }
    override fun serialize(encoder: Encoder, value: TokenData) {
        val descriptor = descriptor
        val composite = encoder.beginStructure(descriptor)
        composite.encodeStringElement(descriptor, 0, value.accessToken)
        composite.encodeIntElement(descriptor, 1, value.expiresIn)
        composite.encodeStringElement(descriptor, 2, value.refreshToken)
        composite.encodeStringElement(descriptor, 3, value.tokenType)
        if (composite.shouldEncodeElementDefault(descriptor, 4) || value.isNewUser != null) composite.encodeNullableSerializableElement(descriptor, 4, Boolean.serializer(), value.isNewUser)
        composite.endStructure(descriptor)
    }
}
