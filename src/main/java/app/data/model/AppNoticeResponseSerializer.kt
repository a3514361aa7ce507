/*
 * Converts AppNoticeResponse to and from kotlinx.serialization formats with three elements: code,
 * data and msg. code and msg are required and always written, even when null. data is optional,
 * and its list serializer comes lazily from the companion's childSerializers array. deserialize
 * gathers the elements it finds into the seen bit mask and lets the AppNoticeResponse constructor
 * reject input that lacks code or msg.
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
 * 应用公告信息返回实体 DataSerializer
 */
@OptIn(InternalSerializationApi::class)
object AppNoticeResponseSerializer : GeneratedSerializer<AppNoticeResponse> {
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }

    /**
     * code and msg are required elements, matching the mask 5 the AppNoticeResponse constructor
     * checks. data takes its descriptor from the list serializer, and reading value here creates
     * that lazy serializer when this object is first set up.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ai.dorravex.app.data.model.AppNoticeResponse") {
        element<String?>("code")
        element("data", AppNoticeResponse.childSerializers[1]!!.value.descriptor, isOptional = true)
        element<String?>("msg")
    }

    /**
     * Elements may come in any order. For example, code and msg alone give seen = 1 or 4 = 5,
     * which passes the constructor check and leaves data null.
     */
    override fun deserialize(decoder: Decoder): AppNoticeResponse {
        val input = decoder.beginStructure(descriptor)
        val childSerializers = AppNoticeResponse.childSerializers
        var seen = 0
        var msg: String? = null
        var code: String? = null
        var data: List<AppNoticeData>? = null
        var reading = true
        while (reading) {
            val index = input.decodeElementIndex(descriptor)
            when {
                index != -1 -> {
                    when (index) {
                        0 -> {
                            code = input.decodeNullableSerializableElement(descriptor, 0, String.serializer(), code)
                            seen = seen or 1
                        }

                        1 -> {
                            // The list serializer comes from the companion's lazy array, typed as a
                            // list of AppNoticeData.
                            @Suppress("UNCHECKED_CAST")
                            data = input.decodeNullableSerializableElement(descriptor, 1, childSerializers[1]!!.value, data) as List<AppNoticeData>?
                            seen = seen or 2
                        }

                        2 -> {
                            msg = input.decodeNullableSerializableElement(descriptor, 2, String.serializer(), msg)
                            seen = seen or 4
                        }

                        else -> throw SerializationException("An unknown field for index $index")
                    }
                }

                else -> reading = false
            }
        }

        input.endStructure(descriptor)
        // The secondary constructor takes data first and seen last, unlike the primary
        // constructor's code, data, msg order.
        return AppNoticeResponse(data, code, msg, seen)
    }

    /**
     * The data entry is made nullable because the field is a nullable list.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val childSerializers = AppNoticeResponse.childSerializers
        return arrayOf<KSerializer<*>>(String.serializer().nullable, childSerializers[1]!!.value.nullable, String.serializer().nullable)
    }

    override fun serialize(encoder: Encoder, value: AppNoticeResponse) {
        val response = value
        val childSerializers = AppNoticeResponse.childSerializers
        val output = encoder.beginStructure(descriptor)
        val code = response.code
        val data = response.data
        output.encodeNullableSerializableElement(descriptor, 0, String.serializer(), code)
        // A null data is skipped unless the encoder asks for defaults; decoding then finds no
        // index 1, and the constructor returns null for it again.
        if (output.shouldEncodeElementDefault(descriptor, 1) || data != null) {
            output.encodeNullableSerializableElement(descriptor, 1, childSerializers[1]!!.value, data)
        }

        output.encodeNullableSerializableElement(descriptor, 2, String.serializer(), response.msg)
        output.endStructure(descriptor)
    }
}
