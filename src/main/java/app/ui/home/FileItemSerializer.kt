/*
 * Serializes FileItem with two required string elements, fileName at index 0 and fileUrl at index
 * 1. serialize writes both in index order. deserialize reads elements in whatever order the
 * decoder yields them and records each one seen as a bit in a mask. It then passes the mask and
 * both values, either of which may still be null, to FileItem's three-argument constructor.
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
object FileItemSerializer : GeneratedSerializer<FileItem> {
    /**
     * The serial name and element order fix the indices both methods use; reordering the elements
     * changes which index maps to which field.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ai.dorravex.app.ui.home.FileItem") {
        element<String>("fileName", isOptional = false)
        element<String>("fileUrl", isOptional = false)
    }
    override fun serialize(encoder: Encoder, value: FileItem) {
        value as FileItem
        val composite = encoder.beginStructure(descriptor)
        composite.encodeStringElement(descriptor, 0, value.fileName)
        composite.encodeStringElement(descriptor, 1, value.fileUrl)
        composite.endStructure(descriptor)
    }
    override fun deserialize(decoder: Decoder): FileItem {
        // Bit 1 marks fileName and bit 2 marks fileUrl, so a complete object ends with mask 3 and
        // one missing fileUrl ends with 1.
        var bitMask0 = 0
        var localfileName: String? = null
        var localfileUrl: String? = null
        val composite = decoder.beginStructure(descriptor)
        var decoding = true
        while (decoding) {
            // Any index other than 0, 1 or -1 aborts decoding with a SerializationException.
            when (val index = composite.decodeElementIndex(descriptor)) {
                // -1 marks the end of the structure
                -1 -> decoding = false
                0 -> {
                    localfileName = composite.decodeStringElement(descriptor, 0)
                    bitMask0 = bitMask0 or 1
                }
                1 -> {
                    localfileUrl = composite.decodeStringElement(descriptor, 1)
                    bitMask0 = bitMask0 or 2
                }
                else -> throw SerializationException("An unknown field for index $index")
            }
        }
        composite.endStructure(descriptor)
        return FileItem(bitMask0, localfileName, localfileUrl)
    }
    /**
     * Element serializers are listed in descriptor order, and both are plain strings.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), String.serializer())
    override fun typeParametersSerializers(): Array<KSerializer<*>> = arrayOf()
}
