/*
 * Reads and writes DeepResearchSampleData as a structure with two optional fields, desc and
 * questionList. Decoding walks element indices until the decoder reports the end, records in a bit
 * mask which fields arrived, and passes that mask to the data class constructor. Encoding omits a
 * field that holds its empty value unless the format asks for defaults. Both directions take the
 * list serializer from DeepResearchSampleData.childSerializers, so its index 1 must match this
 * descriptor.
 */
package app.ui.home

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

@OptIn(InternalSerializationApi::class)
object DeepResearchSampleDataSerializer : GeneratedSerializer<DeepResearchSampleData>
{
    public override val descriptor: SerialDescriptor =
    buildClassSerialDescriptor("ai.dorravex.app.ui.home.DeepResearchSampleData") {
        element<String>("desc", isOptional = true)
        element<List<DeepResearchSampleQuestion>>("questionList", isOptional = true)
    }

    public override fun deserialize(decoder: Decoder): DeepResearchSampleData {
        val desc = decoder.beginStructure(descriptor)
        var isDone = true
        val childSerializers = DeepResearchSampleData.childSerializers
        // Bit 1 marks desc as read and bit 2 marks questionList; for example, input holding only
        // questionList gives mask 2, and desc stays null.
        var joinFlag = 0
        var descInstance: String? = null
        var questionListInstance: List<DeepResearchSampleQuestion>? = null

        // Index -1 is the decoder's end-of-structure signal and clears isDone; any other index
        // besides 0 and 1 throws SerializationException.
        while (isDone) {
            val index = desc.decodeElementIndex(descriptor)
            when (index) {
                -1 -> {
                    isDone = false
                }
                0 -> {
                    descInstance = desc.decodeStringElement(descriptor, 0)
                    joinFlag = joinFlag or 1
                }
                1 -> {
                    questionListInstance = desc.decodeSerializableElement(
                        descriptor,
                        1,
                        childSerializers[1].value,
                        questionListInstance
                    ) as List<DeepResearchSampleQuestion>?
                    joinFlag = joinFlag or 2
                }
                else -> throw SerializationException("An unknown field for index $index")
            }
        }
        // endStructure has to run before the return so the decoder can finish the object.
        desc.endStructure(descriptor)
        return DeepResearchSampleData(descInstance, questionListInstance, joinFlag)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        val theList = DeepResearchSampleData.childSerializers
        return arrayOf(String.serializer(), theList[1].value)
    }

    public override fun serialize(encoder: Encoder, value: DeepResearchSampleData) {
        val desc = encoder.beginStructure(descriptor)
        val childSerializers = DeepResearchSampleData.childSerializers
        // With default encoding off, an empty desc is left out of the output.
        if (desc.shouldEncodeElementDefault(descriptor, 0) || value.desc != "") {
            desc.encodeStringElement(descriptor, 0, value.desc)
        }
        // The same rule applies here: an empty questionList is written only when the format asks
        // for defaults.
        if (desc.shouldEncodeElementDefault(descriptor, 1) || value.questionList != emptyList<String>()) {
            desc.encodeSerializableElement(descriptor, 1, childSerializers[1].value, value.questionList)
        }

        desc.endStructure(descriptor)
    }
}
