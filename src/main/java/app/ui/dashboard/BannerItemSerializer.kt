/*
 * Converts a BannerItem to and from a structure of three elements: two required strings, img and
 * link, and an optional boolean, fullScreen. The descriptor fixes the element indexes 0 to 2, and
 * deserialize, serialize and childSerializers all rely on that order. Decoding reads elements in
 * whatever order the decoder reports them and records each one in a bit mask, then checks the mask
 * before it builds the object. Encoding writes the elements in index order and leaves out
 * fullScreen when it is false, unless the format asks for default values.
 */
package app.ui.dashboard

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
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object BannerItemSerializer : GeneratedSerializer<BannerItem> {
    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
    /**
     * The order of the elements here sets the indexes 0, 1 and 2 used by deserialize, serialize
     * and childSerializers, so reordering one means reordering all three.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ai.dorravex.app.ui.dashboard.BannerItem") {
        element<String>("img")
        element<String>("link")
        element<Boolean>("fullScreen", isOptional = true)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        String.serializer(),
        Boolean.serializer()
    )

    override fun deserialize(decoder: Decoder): BannerItem = decoder.beginStructure(descriptor).let {
        // Bit n is set once element n has been read; for example, a payload with only img and
        // fullScreen ends with 0x1 or 0x4 = 0x5.
        var mask0 = 0
        var local0: String? = null
        var local1: String? = null
        // fullScreen stays false when the payload omits it.
        var local2 = false
        var loop = true
        while (loop) {
            // Any index other than 0–2 or DECODE_DONE throws SerializationException.
            when (val index = it.decodeElementIndex(descriptor)) {
                0 -> {
                    local0 = it.decodeStringElement(descriptor, 0)
                    mask0 = mask0 or 0x1
                }
                1 -> {
                    local1 = it.decodeStringElement(descriptor, 1)
                    mask0 = mask0 or 0x2
                }
                2 -> {
                    local2 = it.decodeBooleanElement(descriptor, 2)
                    mask0 = mask0 or 0x4
                }
                CompositeDecoder.DECODE_DONE -> loop = false
                else -> throw SerializationException("An unknown field for index $index")
            }
        }
        // The structure is ended before the required-field check, so it is closed even when that
        // check then throws.
        it.endStructure(descriptor)
        // "img" and "link" are required
        if ((mask0 and 0x3) != 0x3) throwMissingFieldException(mask0, 0x3, descriptor)
        // After the mask check passes, both strings have been stored, so the error fallbacks
        // cannot trigger.
        BannerItem(
            local0 ?: error("Parameter with name 'img' is missing"),
            local1 ?: error("Parameter with name 'link' is missing"),
            local2
        )
    }

    override fun serialize(encoder: Encoder, value: BannerItem) = encoder.beginStructure(descriptor).let {
        val local0 = value.img
        val local1 = value.fullScreen
        it.encodeStringElement(descriptor, 0, local0)
        it.encodeStringElement(descriptor, 1, value.link)
        // A false fullScreen is normally left out and decodes back to false; it is written only
        // when true or when the encoder asks for default values.
        if (it.shouldEncodeElementDefault(descriptor, 2) || local1 != false)
            it.encodeBooleanElement(descriptor, 2, local1)
        it.endStructure(descriptor)
    }

}
