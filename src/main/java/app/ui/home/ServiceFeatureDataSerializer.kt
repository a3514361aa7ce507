/*
 * Serializes ServiceFeatureData, which has one string element, title, marked optional in the
 * descriptor. serialize writes title only when the encoder asks for defaults or the value differs
 * from its default. deserialize accepts a missing title and passes a presence bitmask, together
 * with the possibly null title, to ServiceFeatureData's constructor.
 */
package app.ui.home

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object ServiceFeatureDataSerializer : GeneratedSerializer<ServiceFeatureData> {

    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ai.dorravex.app.ui.home.ServiceFeatureData") {
      element<String>("title", isOptional = true)
    }

    override fun serialize(encoder: Encoder, value: ServiceFeatureData) {
        val output = encoder.beginStructure(descriptor)
        // The title is skipped when it still has its default value, unless defaults are encoded
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.title != "") { 
         output.encodeStringElement(descriptor, 0, value.title)
        }
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): ServiceFeatureData {
        val input: CompositeDecoder = decoder.beginStructure(descriptor)
        var _title: String? = null
        // This stays 0 when title is missing, which leaves _title null; input that has a title
        // gives 0x1 and a non-null string.
        var bitMask0 = 0
           var flag: Boolean = true
        var index: Int = 0
        while (flag) {
            index = input.decodeElementIndex(descriptor)
            when (index) {
                0 -> {
                    // A second title key overwrites the first, and the bit is the same either way.
                    _title = input.decodeStringElement(descriptor, 0)
                    bitMask0 = bitMask0 or 0x1
                }
                -1 -> flag = false
                else -> throw SerializationException("An unknown field for index $index")
            }
        }

        input.endStructure(descriptor)
        return ServiceFeatureData(bitMask0, _title)
    }

    override fun childSerializers(): Array<KSerializer<*>> { 
        // A non-null String serializer, matching the descriptor's single element.
        return arrayOf(String.serializer())
    } 
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }
}
