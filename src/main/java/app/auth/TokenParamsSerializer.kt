/*
 * Converts TokenParams to and from a kotlinx.serialization format using an eight-element class
 * descriptor in which only grantType, at index 1, is required. The descriptor, childSerializers,
 * deserialize and serialize must list the elements in the same order, because indexes are matched
 * by position. Decoding loops over whatever elements the input holds, records each index it reads
 * in a bitmask, and fails only when grantType is absent. Encoding always writes grantType. It
 * writes each nullable field only when the field holds a value or the format asks for defaults, so
 * null fields are normally left out.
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
object TokenParamsSerializer : GeneratedSerializer<TokenParams> {
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ai.dorravex.app.TokenParams") {
        element<String?>("email", isOptional = true)
        element<String>("grantType")
        element<String?>("idToken", isOptional = true)
        element<String?>("password", isOptional = true)
        element<String?>("refreshToken", isOptional = true)
        element<String?>("mobile", isOptional = true)
        element<String?>("verificationCode", isOptional = true)
        element<String?>("inviteCode", isOptional = true)
    }
    /**
     * Position i here must hold the serializer for descriptor element i; all are nullable strings
     * except grantType.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf<KSerializer<*>>(String.serializer().nullable, String.serializer(), String.serializer().nullable, String.serializer().nullable, String.serializer().nullable, String.serializer().nullable, String.serializer().nullable, String.serializer().nullable)
    override fun deserialize(decoder: Decoder): TokenParams {
        val descriptor = descriptor
        val composite = decoder.beginStructure(descriptor)
        // Each element sets its own bit, from 1 for email up to 128 for inviteCode; after the loop
        // only bit 2 is checked.
        var flagFields0 = 0
        var elementi: Int
        // All slots start as null, so an optional element absent from the input stays null,
        // matching the constructor defaults.
        var field0: String? = null
        var field1: String? = null
        var field2: String? = null
        var field3: String? = null
        var field4: String? = null
        var field5: String? = null
        var field6: String? = null
        var field7: String? = null
        var loop = true
        while (loop) {
            elementi = composite.decodeElementIndex(descriptor)
            when (elementi) {
                DECODE_DONE -> loop = false
                0 -> {
                    // The slot's current value is passed as the previous value; for a plain string
                    // the newly decoded value simply replaces it.
                    field0 = composite.decodeNullableSerializableElement(descriptor, 0, String.serializer(), field0)
                    flagFields0 = flagFields0 or 1
                }
                1 -> {
                    field1 = composite.decodeStringElement(descriptor, 1)
                    flagFields0 = flagFields0 or 2
                }
                2 -> {
                    field2 = composite.decodeNullableSerializableElement(descriptor, 2, String.serializer(), field2)
                    flagFields0 = flagFields0 or 4
                }
                3 -> {
                    field3 = composite.decodeNullableSerializableElement(descriptor, 3, String.serializer(), field3)
                    flagFields0 = flagFields0 or 8
                }
                4 -> {
                    field4 = composite.decodeNullableSerializableElement(descriptor, 4, String.serializer(), field4)
                    flagFields0 = flagFields0 or 16
                }
                5 -> {
                    field5 = composite.decodeNullableSerializableElement(descriptor, 5, String.serializer(), field5)
                    flagFields0 = flagFields0 or 32
                }
                6 -> {
                    field6 = composite.decodeNullableSerializableElement(descriptor, 6, String.serializer(), field6)
                    flagFields0 = flagFields0 or 64
                }
                7 -> {
                    field7 = composite.decodeNullableSerializableElement(descriptor, 7, String.serializer(), field7)
                    flagFields0 = flagFields0 or 128
                }
                else -> throw SerializationException("An unknown field for index $elementi")
            }
        }
        composite.endStructure(descriptor)
        // Input holding only email and grantType gives 1|2 = 3, and 3 and 2 = 2, so it passes.
        // Input without grantType leaves bit 2 clear and throws a missing-field error.
        if (flagFields0 and 2 != 2) throwMissingFieldException(flagFields0, 2, descriptor)
        // field1 is non-null here because the check above guarantees that grantType was decoded.
        return TokenParams(field0, field1!!, field2, field3, field4, field5, field6, field7)
    }
    override fun serialize(encoder: Encoder, value: TokenParams) {
        val descriptor = descriptor
        val composite = encoder.beginStructure(descriptor)
        // A null email is skipped unless the format requests defaults, in which case an explicit
        // null is written; the same rule applies to every optional field below.
        if (composite.shouldEncodeElementDefault(descriptor, 0) || value.email != null) composite.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.email)
        // grantType has no default, so it is written unconditionally.
        composite.encodeStringElement(descriptor, 1, value.grantType)
        if (composite.shouldEncodeElementDefault(descriptor, 2) || value.idToken != null) composite.encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.idToken)
        if (composite.shouldEncodeElementDefault(descriptor, 3) || value.password != null) composite.encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.password)
        if (composite.shouldEncodeElementDefault(descriptor, 4) || value.refreshToken != null) composite.encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.refreshToken)
        if (composite.shouldEncodeElementDefault(descriptor, 5) || value.mobile != null) composite.encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.mobile)
        if (composite.shouldEncodeElementDefault(descriptor, 6) || value.verificationCode != null) composite.encodeNullableSerializableElement(descriptor, 6, String.serializer(), value.verificationCode)
        if (composite.shouldEncodeElementDefault(descriptor, 7) || value.inviteCode != null) composite.encodeNullableSerializableElement(descriptor, 7, String.serializer(), value.inviteCode)
        composite.endStructure(descriptor)
    }
}
