/*
 * Converts FenmeNixData to and from any kotlinx.serialization format by hand. The descriptor lists
 * eight optional elements in field order, and that index order ties the descriptor,
 * childSerializers, deserialize and serialize together. Deserializing records which indices
 * arrived in a bit mask and passes it to the bits constructor of FenmeNixData, so absent fields
 * keep their defaults. Serializing leaves out fields equal to their defaults unless the format
 * asks for defaults.
 */
package app.fenmenix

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
object FenmeNixDataSerializer : GeneratedSerializer<FenmeNixData> {
    override val descriptor: SerialDescriptor

    init {
        // The element order here defines indices 0 to 7 used below; reordering it would send
        // values to the wrong fields.
        descriptor = buildClassSerialDescriptor("ai.dorravex.app.flow.FenmeNixStep.FenmeNixData") {
        val d = this
        d.element<Boolean>("enable", isOptional = true)
        d.element<Long>("startTime", isOptional = true)
        d.element<Long>("endTime", isOptional = true)
        d.element<Int>("times", isOptional = true)
        d.element<String>("imageUrl", isOptional = true)
        d.element<String>("linkUrl", isOptional = true)
        d.element<Boolean>("android", isOptional = true)
        d.element<Boolean>("fullScreen", isOptional = true)
        }
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = super.typeParametersSerializers()

    override fun deserialize(decoder: Decoder): FenmeNixData {
        val d = descriptor
        val c = decoder.beginStructure(d)
        // Bit k set means element k was decoded; the FenmeNixData bits constructor keeps defaults
        // for the rest.
        var bits = 0
        // These are placeholders, since the bits constructor ignores any value whose bit is unset;
        // android starting false here therefore cannot override its true default.
        var enable = false
        var times = 0
        var android = false
        var fullScreen = false
        var startTime = 0L
        var endTime = 0L
        var imageUrl = ""
        var linkUrl = ""
        var i = true
        // Loops until decodeElementIndex returns -1, accepting elements in whatever order the
        // input gives them.
        while (i) {
            val fi = c.decodeElementIndex(d)
            // Any index outside 0 to 7 throws SerializationException.
            when (fi) {
                -1 -> i = false
                0 -> {
                    enable = c.decodeBooleanElement(d, 0)
                    bits = bits or 1
                }
                1 -> {
                    startTime = c.decodeLongElement(d, 1)
                    bits = bits or 2
                }
                2 -> {
                    endTime = c.decodeLongElement(d, 2)
                    bits = bits or 4
                }
                3 -> {
                    times = c.decodeIntElement(d, 3)
                    bits = bits or 8
                }
                4 -> {
                    imageUrl = c.decodeStringElement(d, 4)
                    bits = bits or 16
                }
                5 -> {
                    linkUrl = c.decodeStringElement(d, 5)
                    bits = bits or 32
                }
                6 -> {
                    android = c.decodeBooleanElement(d, 6)
                    bits = bits or 64
                }
                7 -> {
                    fullScreen = c.decodeBooleanElement(d, 7)
                    bits = bits or 128
                }
                else -> throw SerializationException("An unknown field for index $fi")
            }
        }
        // endStructure must follow the loop so the decoder can close the object.
        c.endStructure(d)
        // With only enable and times present, bits is 1 or 8 = 9, and the other six fields take
        // their defaults.
        return FenmeNixData(bits, enable, startTime, endTime, times, imageUrl, linkUrl, android, fullScreen)
    }

    /**
     * Order matches descriptor indices 0 to 7.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val arr = arrayOfNulls<KSerializer<*>>(8)
        arr[0] = Boolean.serializer()
        arr[1] = Long.serializer()
        arr[2] = Long.serializer()
        arr[3] = Int.serializer()
        arr[4] = String.serializer()
        arr[5] = String.serializer()
        arr[6] = Boolean.serializer()
        arr[7] = Boolean.serializer()
        return arr.requireNoNulls()
    }

    /**
     * Each element is written at the same index it is read from, so serialize and deserialize must
     * change together.
     */
    override fun serialize(encoder: Encoder, value: FenmeNixData) {
        val data = value
        val d = descriptor
        val c = encoder.beginStructure(d)
        // A field equal to its default is skipped unless shouldEncodeElementDefault asks for every field.
        if (c.shouldEncodeElementDefault(d, 0) || data.enable) {
            c.encodeBooleanElement(d, 0, data.enable)
        }
        if (c.shouldEncodeElementDefault(d, 1) || data.startTime != 0L) {
            c.encodeLongElement(d, 1, data.startTime)
        }
        if (c.shouldEncodeElementDefault(d, 2) || data.endTime != 0L) {
            c.encodeLongElement(d, 2, data.endTime)
        }
        if (c.shouldEncodeElementDefault(d, 3) || data.times != 0) {
            c.encodeIntElement(d, 3, data.times)
        }
        if (c.shouldEncodeElementDefault(d, 4) || data.imageUrl != "") {
            c.encodeStringElement(d, 4, data.imageUrl)
        }
        if (c.shouldEncodeElementDefault(d, 5) || data.linkUrl != "") {
            c.encodeStringElement(d, 5, data.linkUrl)
        }
        // android defaults to true, so it is written only when false unless defaults are
        // requested.
        if (c.shouldEncodeElementDefault(d, 6) || !data.android) {
            c.encodeBooleanElement(d, 6, data.android)
        }
        if (c.shouldEncodeElementDefault(d, 7) || data.fullScreen) {
            c.encodeBooleanElement(d, 7, data.fullScreen)
        }
        c.endStructure(d)
    }
}
