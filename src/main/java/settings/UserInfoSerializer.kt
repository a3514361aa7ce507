/*
 * A hand-written serializer that maps UserInfo to a structure of six optional elements.
 * deserialize loops over whatever elements the input holds, decodes each into a local and sets
 * that index's bit in a mask. It then hands the mask and the values to UserInfo's mask
 * constructor. serialize writes each field only when it differs from its default or the format
 * asks for defaults. The element order in descriptor, the indices used in both methods and the
 * order in childSerializers must stay aligned.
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
import kotlinx.serialization.builtins.nullable

import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import app.helpers.IntToStringSerializer

@OptIn(InternalSerializationApi::class)
object UserInfoSerializer : GeneratedSerializer<UserInfo> {
    /**
     * Every element is optional, so the input may omit any key. The user id travels under the
     * serial name id, not userId.
     */
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("ai.dorravex.app.ui.settings.UserInfo") {
            element<String?>("avatar", isOptional = true)
            element<String?>("email", isOptional = true)
            element<String?>("nickName", isOptional = true)
            element<String?>("mobile", isOptional = true)
            element<String?>("id", isOptional = true)
            element<Int>("certStatus", isOptional = true)
        }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    /**
     * The locals start at the same defaults UserInfo uses, so an element absent from the input
     * ends up as null or 0.
     */
    override fun deserialize(decoder: Decoder): UserInfo {
        val composite = decoder.beginStructure(descriptor)
        var avatar: String? = null
        var email: String? = null
        var nickName: String? = null
        var mobile: String? = null
        var userId: String? = null
        var certStatus: Int = 0
        var bitMask = 0
        var decoding = true
        // The loop ends when decodeElementIndex returns -1. An index outside 0..5 throws
        // SerializationException.
        loop@ while (decoding) {
            val index =composite.decodeElementIndex(descriptor)
            when (index) {
                -1 -> decoding = false
                0 -> {
                    // A null value in the input decodes to null and still sets the bit. A present
                    // null and an absent key therefore produce the same field.
                    avatar = composite.decodeNullableSerializableElement(
                        descriptor,
                        0,
                        String.serializer(),
                        avatar
                    ) as String?
                    bitMask = bitMask or 0b1
                }
                1 -> {
                    email = composite.decodeNullableSerializableElement(
                        descriptor,
                        1,
                        String.serializer(),
                        email
                    ) as String?
                    bitMask = bitMask or 0b10
                }
                2 -> {
                    nickName = composite.decodeNullableSerializableElement(
                        descriptor,
                        2,
                        String.serializer(),
                        nickName
                    ) as String?
                    bitMask = bitMask or 0b100
                }
                3 -> {
                    mobile = composite.decodeNullableSerializableElement(
                        descriptor,
                        3,
                        String.serializer(),
                        mobile
                    ) as String?
                    bitMask = bitMask or 0b1000
                }
                // The id element is read with IntToStringSerializer rather than
                // String.serializer(), and the same serializer is used when writing it back.
                4 -> {
                    userId = composite.decodeNullableSerializableElement(
                        descriptor,
                        4,
                        IntToStringSerializer,
                        userId
                    ) as String?
                    bitMask = bitMask or 0b10000
                }
                5 -> {
                    // Read as a plain, non-nullable Int, unlike the other five elements.
                    certStatus = composite.decodeIntElement(
                        descriptor,
                        5
                    )
                    bitMask = bitMask or 0b100000
                }
                else -> throw SerializationException("An unknown field for index $index")
            }
        }
        composite.endStructure(descriptor)
        // For example, input with only avatar and certStatus gives bitMask 0b100001, so the
        // constructor keeps those two values and resets the other four to null.
        return UserInfo(
            bitMask,
            avatar,
            email,
            nickName,
            mobile,
            userId,
            certStatus
        )
    }

    /**
     * The element serializers are listed in descriptor index order: nullable for indices 0 to 4
     * and a plain Int for certStatus.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer().nullable, String.serializer().nullable,
        String.serializer().nullable, String.serializer().nullable,
        IntToStringSerializer.nullable, Int.serializer()
    )

    /**
     * Each guard writes a field when it differs from its default or when
     * shouldEncodeElementDefault returns true. For example, a UserInfo with only email set,
     * encoded by a format that does not request defaults, outputs just the email element.
     */
    override fun serialize(encoder: Encoder, value: UserInfo) {
        val composite = encoder.beginStructure(descriptor)
        val output = composite

        // A null field is written only when w(descriptor) is true. Otherwise it is left out of the
        // output.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.avatar != null) {
            output.encodeNullableSerializableElement(
                 descriptor, 0,
                String.serializer(), value.avatar
            )
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.email != null) {
            output.encodeNullableSerializableElement(
                 descriptor, 1,
                String.serializer(), value.email
            )
        }
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.nickName != null) {
            output.encodeNullableSerializableElement(
                 descriptor, 2,
                String.serializer(), value.nickName
            )
        }
        if (output.shouldEncodeElementDefault(descriptor, 3) || value.mobile != null) {
            output.encodeNullableSerializableElement(
                 descriptor, 3,
                String.serializer(), value.mobile
            )
        }
        // The userId property is written under the serial name id.
        if (output.shouldEncodeElementDefault(descriptor, 4) || value.userId != null) {
            output.encodeNullableSerializableElement(
                 descriptor, 4,
                IntToStringSerializer, value.userId
            )
        }
        // The same rule applies here with 0 in place of null: certStatus 0 is written only when
        // w(descriptor) is true.
        if (output.shouldEncodeElementDefault(descriptor, 5) || value.certStatus != 0) {
            output.encodeIntElement(
                 descriptor, 5, value.certStatus
            )
        }
        composite.endStructure(descriptor)
    }
}
