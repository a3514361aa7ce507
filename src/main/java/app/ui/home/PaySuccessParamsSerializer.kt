/*
 * Encodes and decodes PaySuccessParams as a structure of three nullable strings, with index 0 for
 * outBillNo, 1 for transferBillNo and 2 for state. The descriptor, childSerializers, deserialize
 * and serialize must all keep this order, since each one addresses elements by index. Decoding
 * accepts elements in whatever order the decoder yields them, and it tracks which ones were seen
 * in a bitmask passed to the constructor.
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
object PaySuccessParamsSerializer : GeneratedSerializer<PaySuccessParams> {
    override val descriptor: SerialDescriptor

    init {
        // The serial name and element names set here are what formats use as the type and field
        // keys.
        descriptor = buildClassSerialDescriptor("ai.dorravex.app.ui.home.PaySuccessParams") {
            element<String?>("outBillNo")
            element<String?>("transferBillNo")
            element<String?>("state")
        }
    }

    /**
     * The type has no type parameters, so no serializers are supplied for them.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    override fun childSerializers(): Array<KSerializer<*>> {
        val stringSerializer = String.serializer()
        return arrayOf(
            stringSerializer.nullable,
            stringSerializer.nullable,
            stringSerializer.nullable,
        )
    }

    override fun deserialize(decoder: Decoder): PaySuccessParams {
        val input = decoder.beginStructure(descriptor)
        var outBillNo: String? = null
        var transferBillNo: String? = null
        var state: String? = null
        // Bit 1 marks outBillNo, 2 transferBillNo and 4 state, so reading only outBillNo and state
        // gives 5.
        var j2 = 0
        var continueLoop = true

        while (continueLoop) {
            // -1 is the decoder's end-of-structure signal, and any index outside -1 to 2 throws
            // SerializationException.
            val index = input.decodeElementIndex(descriptor)
            when (index) {
                -1 -> continueLoop = false
                0 -> { outBillNo = input.decodeNullableSerializableElement(descriptor, 0, String.serializer(), outBillNo); j2 = j2 or 1 }
                1 -> { transferBillNo = input.decodeNullableSerializableElement(descriptor, 1, String.serializer(), transferBillNo); j2 = j2 or 2 }
                2 -> { state = input.decodeNullableSerializableElement(descriptor, 2, String.serializer(), state); j2 = j2 or 4 }
                else -> throw SerializationException("An unknown field for index $index")
            }
        }
        input.endStructure(descriptor)
        // j2 marks which fields were read
        return PaySuccessParams(j2, outBillNo, transferBillNo, state)
    }

    override fun serialize(encoder: Encoder, value: PaySuccessParams) {
        val output = encoder.beginStructure(descriptor)
        val stringSerializer = String.serializer()
        // All three fields are handed to the encoder even when they are null.
        output.encodeNullableSerializableElement(descriptor, 0, stringSerializer, value.outBillNo)
        output.encodeNullableSerializableElement(descriptor, 1, stringSerializer, value.transferBillNo)
        output.encodeNullableSerializableElement(descriptor, 2, stringSerializer, value.state)
        output.endStructure(descriptor)
    }
}
