/*
 * Converts PatientInfoData to and from kotlinx.serialization formats with five nullable elements.
 * name, sex, age and diseaseName are required, and isDelete is optional. deserialize collects the
 * present elements in the seen mask (1, 2, 4, 8, 16). The PatientInfoData seen constructor then
 * throws if any of the first four bits is missing and uses 0 for a missing isDelete. serialize
 * always writes the four required elements, even as null, and drops isDelete when it is 0,
 * matching that default.
 */
package app.data.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element

/**
 * 个人信息实体 DataSerializer
 */
@OptIn(InternalSerializationApi::class)
object PatientInfoDataSerializer : GeneratedSerializer<PatientInfoData> {
    /**
     * PatientInfoData has no type parameters, so the array is empty.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return arrayOf()
    }

    /**
     * Indices 0 to 4 set the order used by the decoding switch, childSerializers and serialize;
     * only isDelete is optional.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ai.dorravex.app.data.model.PatientInfoData") {
        val properties = this
        properties.element<String?>("name", isOptional = false)
        properties.element<Int?>("sex", isOptional = false)
        properties.element<Int?>("age", isOptional = false)
        properties.element<String?>("diseaseName", isOptional = false)
        properties.element<Int?>("isDelete", isOptional = true)
    }

    /**
     * A required element that is present but null still sets its bit. So an explicit null name
     * passes the constructor check, while an absent one does not.
     */
    override fun deserialize(decoder: Decoder): PatientInfoData {
        val input = decoder.beginStructure(descriptor)
        var seen = 0
        var name: String? = null
        var sex: Int? = null
        var age: Int? = null
        var diseaseName: String? = null
        var isDelete: Int? = null
        var reading = true
        while (reading) {
            // -1 ends the loop. Any index above 4 throws SerializationException.
            val index = input.decodeElementIndex(descriptor)
            when {
                index != -1 -> {
                    when (index) {
                        0 -> {
                            name = input.decodeNullableSerializableElement(descriptor, 0, String.serializer(), name) as String?
                            seen = seen or 1
                        }

                        1 -> {
                            sex = input.decodeNullableSerializableElement(descriptor, 1, Int.serializer(), sex) as Int?
                            seen = seen or 2
                        }

                        2 -> {
                            age = input.decodeNullableSerializableElement(descriptor, 2, Int.serializer(), age) as Int?
                            seen = seen or 4
                        }

                        3 -> {
                            diseaseName = input.decodeNullableSerializableElement(descriptor, 3, String.serializer(), diseaseName) as String?
                            seen = seen or 8
                        }

                        4 -> {
                            // An explicit null isDelete sets bit 16 and stays null; only an absent
                            // one becomes 0.
                            isDelete = input.decodeNullableSerializableElement(descriptor, 4, Int.serializer(), isDelete) as Int?
                            seen = seen or 16
                        }

                        else -> throw SerializationException("An unknown field for index $index")
                    }
                }

                else -> reading = false
            }
        }

        input.endStructure(descriptor)
        // For example, name, sex and diseaseName without age give seen = 1 + 2 + 8 = 11, so the
        // constructor throws the missing-field exception.
        return PatientInfoData(seen, name, sex, age, diseaseName, isDelete)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf<KSerializer<*>>(String.serializer().nullable, Int.serializer().nullable, Int.serializer().nullable, String.serializer().nullable, Int.serializer().nullable)
    }

    override fun serialize(encoder: Encoder, value: PatientInfoData) {
        val info = value as PatientInfoData
        val output = encoder.beginStructure(descriptor)
        output.encodeNullableSerializableElement(descriptor, 0, String.serializer(), info.name)
        output.encodeNullableSerializableElement(descriptor, 1, Int.serializer(), info.sex)
        output.encodeNullableSerializableElement(descriptor, 2, Int.serializer(), info.age)
        output.encodeNullableSerializableElement(descriptor, 3, String.serializer(), info.diseaseName)
        // A null isDelete is written so that decoding keeps it null instead of turning it into 0.
        // The value 0 itself is left out unless defaults are requested.
        if (output.shouldEncodeElementDefault(descriptor, 4) || info.isDelete == null || info.isDelete != 0) {
            output.encodeNullableSerializableElement(descriptor, 4, Int.serializer(), info.isDelete)
        }

        output.endStructure(descriptor)
    }
}
