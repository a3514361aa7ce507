/*
 * Converts PatientItem to and from kotlinx.serialization formats with six nullable elements:
 * patientId, userName, sex, age, diseaseName and the optional isDelete. deserialize walks the
 * indices the decoder reports and marks each one in the seen mask, 1 through 32. It builds the
 * result with the PatientItem constructor that takes seen first. serialize always writes the first
 * five elements, even when null, and omits isDelete when it equals 0 unless the encoder asks for
 * defaults.
 */
package app.data.model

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

/**
 * 患者类 Patient DataSerializer
 */
@OptIn(InternalSerializationApi::class)
object PatientItemSerializer : GeneratedSerializer<PatientItem> {
    /**
     * PatientItem has no type parameters, so the array is empty.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return arrayOf()
    }

    /**
     * Only isDelete is optional; the other five elements are required. This index order is shared
     * with the decoding switch, childSerializers and serialize.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ai.dorravex.app.data.model.PatientItem") {
        val properties = this
        properties.element<String?>("patientId", isOptional = false)
        properties.element<String?>("userName", isOptional = false)
        properties.element<Int?>("sex", isOptional = false)
        properties.element<Int?>("age", isOptional = false)
        properties.element<String?>("diseaseName", isOptional = false)
        properties.element<Int?>("isDelete", isOptional = true)
    }

    /**
     * Elements may arrive in any order. A repeated element overwrites the earlier one, which is
     * passed as the previous value.
     */
    override fun deserialize(decoder: Decoder): PatientItem {
        val input = decoder.beginStructure(descriptor)
        var seen = 0
        var patientId: String? = null
        var userName: String? = null
        var sex: Int? = null
        var age: Int? = null
        var diseaseName: String? = null
        var isDelete: Int? = null
        var reading = true
        while (reading) {
            val index = input.decodeElementIndex(descriptor)
            // -1 ends the loop. Any index above 5 throws SerializationException.
            when (index) {
                -1 -> reading = false
                else -> {
                    when (index) {
                        0 -> {
                            patientId = input.decodeNullableSerializableElement(descriptor, 0, String.serializer(), patientId) as String?
                            seen = seen or 1
                        }
                        1 -> {
                            userName = input.decodeNullableSerializableElement(descriptor, 1, String.serializer(), userName) as String?
                            seen = seen or 2
                        }
                        2 -> {
                            sex = input.decodeNullableSerializableElement(descriptor, 2, Int.serializer(), sex) as Int?
                            seen = seen or 4
                        }
                        3 -> {
                            age = input.decodeNullableSerializableElement(descriptor, 3, Int.serializer(), age) as Int?
                            seen = seen or 8
                        }
                        4 -> {
                            diseaseName = input.decodeNullableSerializableElement(descriptor, 4, String.serializer(), diseaseName) as String?
                            seen = seen or 16
                        }
                        5 -> {
                            // An explicit null isDelete still sets bit 32; an absent one leaves
                            // the bit clear.
                            isDelete = input.decodeNullableSerializableElement(descriptor, 5, Int.serializer(), isDelete) as Int?
                            seen = seen or 32
                        }
                        else -> throw SerializationException("An unknown field for index $index")
                    }
                }
            }
        }
        input.endStructure(descriptor)
        // For example, input with patientId, userName and isDelete gives seen = 1 or 2 or 32 = 35.
        // That mask and the six locals go to the PatientItem constructor as they are.
        return PatientItem(seen, patientId, userName, sex, age, diseaseName, isDelete)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Entries follow descriptor order, each in nullable form because every element accepts
        // null.
        return arrayOf<KSerializer<*>>(String.serializer().nullable, String.serializer().nullable, Int.serializer().nullable, Int.serializer().nullable, String.serializer().nullable, Int.serializer().nullable)
    }

    override fun serialize(encoder: Encoder, value: PatientItem) {
        val item = value as PatientItem
        val output = encoder.beginStructure(descriptor)
        output.encodeNullableSerializableElement(descriptor, 0, String.serializer(), item.patientId)
        output.encodeNullableSerializableElement(descriptor, 1, String.serializer(), item.userName)
        output.encodeNullableSerializableElement(descriptor, 2, Int.serializer(), item.sex)
        output.encodeNullableSerializableElement(descriptor, 3, Int.serializer(), item.age)
        output.encodeNullableSerializableElement(descriptor, 4, String.serializer(), item.diseaseName)
        // isDelete is written when null or nonzero. For example, isDelete = 1 is written, while
        // isDelete = 0 is dropped unless defaults are requested.
        if (output.shouldEncodeElementDefault(descriptor, 5) || item.isDelete == null || item.isDelete != 0) {
            output.encodeNullableSerializableElement(descriptor, 5, Int.serializer(), item.isDelete)
        }
        output.endStructure(descriptor)
    }
}
