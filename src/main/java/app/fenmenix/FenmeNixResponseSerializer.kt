/*
 * Converts FenmeNixResponse to and from kotlinx.serialization formats using three elements:
 * nullable, optional code and msg, and a required data element delegated to
 * FenmeNixDataSerializer. Deserializing collects a presence mask and hands it to the
 * FenmeNixResponse bits constructor, which reports a missing data element and fills in defaults
 * for code and msg.
 */
package app.fenmenix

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
object FenmeNixResponseSerializer : GeneratedSerializer<FenmeNixResponse> {
    override val descriptor: SerialDescriptor

    init {
        descriptor = buildClassSerialDescriptor("ai.dorravex.app.flow.FenmeNixStep.FenmeNixResponse") {
        val d = this
        d.element<String?>("code", isOptional = true)
        d.element<String?>("msg", isOptional = true)
        // data is not marked optional, matching the required-field check on bit 4 in
        // FenmeNixResponse.
        d.element("data", FenmeNixDataSerializer.descriptor)
        }
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = super.typeParametersSerializers()

    override fun deserialize(decoder: Decoder): FenmeNixResponse {
        val d = descriptor
        val c = decoder.beginStructure(d)
        // Bit 1 is code, bit 2 msg and bit 4 data; FenmeNixResponse checks bit 4.
        var fi = 0
        var reading = true
        var code: String? = null
        var msg: String? = null
        var data: FenmeNixData? = null
        while (reading) {
            val i = c.decodeElementIndex(d)
            when (i) {
                -1 -> reading = false
                0 -> {
                    // The current value is passed as the previous value, which matters only if a
                    // format delivers the same index twice.
                    code = c.decodeNullableSerializableElement(d, 0, String.serializer(), code)
                    fi = fi or 1
                }
                1 -> {
                    msg = c.decodeNullableSerializableElement(d, 1, String.serializer(), msg)
                    fi = fi or 2
                }
                2 -> {
                    data = c.decodeSerializableElement(d, 2, FenmeNixDataSerializer, data)
                    fi = fi or 4
                }
                else -> throw SerializationException("An unknown field for index $i")
            }
        }
        c.endStructure(d)
        // Example: input holding only data gives fi = 4, so code becomes "0" and msg ""; input
        // without data fails with a missing-field error.
        return FenmeNixResponse(fi, code, msg, data)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        val a = String.serializer()
        // Order follows the descriptor: code, msg, data.
        return arrayOf<KSerializer<*>>(a.nullable, a.nullable, FenmeNixDataSerializer)
    }

    override fun serialize(encoder: Encoder, value: FenmeNixResponse) {
        val response = value
        val d = descriptor
        val c = encoder.beginStructure(d)
        // code and msg are written as BaseResponse writes them (unless default); data is always written afterwards at index 2.
        if (c.shouldEncodeElementDefault(d, 0) || response.code != "0") c.encodeNullableSerializableElement(d, 0, String.serializer(), response.code)
        if (c.shouldEncodeElementDefault(d, 1) || response.msg != "") c.encodeNullableSerializableElement(d, 1, String.serializer(), response.msg)
        // data has no default, so it is written unconditionally.
        c.encodeSerializableElement(d, 2, FenmeNixDataSerializer, response.data)
        c.endStructure(d)
    }
}
