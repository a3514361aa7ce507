/*
 * Hand-written kotlinx.serialization serializer for ServiceMsgTypeData with two optional elements,
 * certStatus (an Int defaulting to 0) and alertType (a nullable String defaulting to null).
 * Deserialization starts from those defaults and overwrites only the elements the input contains,
 * so absent keys keep them. Serialization leaves out values equal to those defaults unless the
 * encoder asks for defaults. The descriptor's element order fixes the indices that deserialize,
 * serialize and childSerializers all share.
 */
package app.ui.home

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
object ServiceMsgTypeDataSerializer : GeneratedSerializer<ServiceMsgTypeData> {
    /**
     * Element order defines the indices: certStatus is 0 and alertType is 1.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ai.dorravex.app.ui.home.ServiceMsgTypeData") {
        element<Int>("certStatus", isOptional = true)
        element<String?>("alertType", isOptional = true)
    }

    override fun deserialize(decoder: Decoder): ServiceMsgTypeData {
        val s = decoder.beginStructure(descriptor)
        // These starting values match the defaults that serialize omits, so an omitted field
        // decodes back to the same value; for example, input containing only alertType yields
        // certStatus 0.
        var certStatus : Int = 0
        var alertType : String? = null
        var loop = true
        // Read elements until the decoder reports the end of the structure (-1)
        while(loop) {
            when(val i = s.decodeElementIndex(descriptor)) {
                -1 -> loop = false
                0 -> certStatus = s.decodeIntElement(descriptor, i)
                // The current value is passed as the previous one, so a repeated key simply
                // replaces it.
                1 -> alertType = s.decodeNullableSerializableElement(descriptor, i, String.serializer(), alertType) as String?
                else -> throw SerializationException("An unknown field for index $i")
            }
        }
        s.endStructure(descriptor)
        return ServiceMsgTypeData(certStatus, alertType)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = arrayOf()
    /**
     * Must list the element serializers in descriptor order; certStatus is non-nullable and
     * alertType is nullable.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Int.serializer(),
        String.serializer().nullable,
    )

    override fun serialize(encoder: Encoder, value: ServiceMsgTypeData) {
        value as ServiceMsgTypeData
        val s = encoder.beginStructure(descriptor)
        // Default values are only written when defaults are encoded
        if (s.shouldEncodeElementDefault(descriptor, 0) || value.certStatus != 0) s.encodeIntElement(descriptor, 0, value.certStatus)
        // With defaults not encoded, certStatus 0 and alertType null produce an empty structure.
        if (s.shouldEncodeElementDefault(descriptor, 1) || value.alertType != null) s.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.alertType)
        s.endStructure(descriptor)
    }

}
