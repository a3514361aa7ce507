/*
 * Converts PrePayParams to and from a kotlinx.serialization structure of amount, taskCode and
 * deviceId at indices 0, 1 and 2. Serialize writes all three in that order. Deserialize loops over
 * whatever indices the decoder reports and notes each one in a bit mask. The mask and the raw
 * values, with strings still null if absent, go straight into the PrePayParams constructor.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui.home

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

object PrePayParamsSerializer : GeneratedSerializer<PrePayParams> {

    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ai.dorravex.app.ui.home.PrePayParams") {
        element<Int>("amount")
        element<String>("taskCode")
        element<String>("deviceId")
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()

    /**
     * The order matches the descriptor: an Int, then two Strings.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            Int.serializer(),
            String.serializer(),
            String.serializer()
        )
    }

    /**
     * Every field is written on every call, and none is treated as optional.
     */
    override fun serialize(encoder: Encoder, value: PrePayParams) {
        val output = encoder.beginStructure(descriptor)

        output.encodeIntElement(descriptor, 0, value.amount)
        output.encodeStringElement(descriptor, 1, value.taskCode)
        output.encodeStringElement(descriptor, 2, value.deviceId)

        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): PrePayParams {
        val input = decoder.beginStructure(descriptor)
        var bitMask0 = 0
        var local0 = 0
        // These stay null until their element is decoded.
        var local1: String? = null
        var local2: String? = null

        var processing = true

        while (processing) {
            // Elements can arrive in any order until DECODE_DONE, and an index above 2 throws.
            val index = input.decodeElementIndex(descriptor)
            when (index) {
                CompositeDecoder.DECODE_DONE -> processing = false
                0 -> {
                    local0 = input.decodeIntElement(descriptor, 0)
                    bitMask0 = bitMask0 or 1
                }
                1 -> {
                    local1 = input.decodeStringElement(descriptor, 1)
                    bitMask0 = bitMask0 or 2
                }
                2 -> {
                    local2 = input.decodeStringElement(descriptor, 2)
                    bitMask0 = bitMask0 or 4
                }
                else -> throw SerializationException("An unknown field for index $index")
            }
        }

        input.endStructure(descriptor)
        // The mask holds 1 shl index for each field seen, for example 5 when only amount and
        // deviceId were read. It is passed first, followed by the values in index order.
        return PrePayParams(bitMask0, local0, local1, local2)
    }
}
