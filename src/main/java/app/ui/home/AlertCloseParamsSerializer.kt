/*
 * Converts AlertCloseParams to and from a two-element structure (alertType, taskCode) for
 * kotlinx.serialization. deserialize reads elements in whatever order the decoder reports them and
 * records each arrival in a bit mask. It then passes that mask with the raw values into an
 * AlertCloseParams constructor. serialize writes both elements in index order. The descriptor,
 * childSerializers and both methods must agree that index 0 is alertType and index 1 is taskCode.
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
internal object AlertCloseParamsSerializer : GeneratedSerializer<AlertCloseParams> {

    /**
     * Declaration order fixes the element indices that the when-branches and encode calls use.
     * Marking taskCode optional lets a format accept input without that key.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ai.dorravex.app.ui.home.AlertCloseParams") {
        element<String>("alertType")
        element<String>("taskCode", isOptional = true)
    }


    /**
     * Holds one serializer per descriptor element, in the same order. Both are plain String
     * serializers, so neither element is declared nullable.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        String.serializer()
    )

    override fun deserialize(decoder: Decoder): AlertCloseParams {
        // Bit i set means element i was decoded. For example, input with only alertType gives 1,
        // and input with both keys gives 3.
        var bitMask0 = 0
        val decode_struct = decoder.beginStructure(descriptor)
        run {
            var flag = true
            var field0: String? = null
            var field1: String? = null
            while (flag) {
                // Returns -1 once the structure has no more elements, which ends the loop. Any
                // index outside 0..1 is rejected below.
                val decode_index = decode_struct.decodeElementIndex(descriptor)
                when (decode_index) {
                    -1 -> {
                        flag = false
                        continue
                    }
                    0 -> {
                        field0 = decode_struct.decodeStringElement(descriptor, 0)
                        bitMask0=bitMask0 or (1 shl 0)
                        continue
                    }
                    1 -> {
                        field1 = decode_struct.decodeStringElement(descriptor, 1)
                        bitMask0=bitMask0 or (1 shl 1)
                        continue
                    }
                    else -> throw SerializationException("An unknown field for index $decode_index")
                }
            }
            // The structure is closed before the object is built, so the decoder has consumed the
            // whole element even though construction happens afterwards.
            decode_struct.endStructure(descriptor)
            // 缺失字段由 AlertCloseParams 按 bitMask0 自行校验
            return AlertCloseParams(bitMask0, field0, field1)
        }
    }

    /**
     * Both elements are written every time, in index order, whatever the optional flag on taskCode
     * says.
     */
    override fun serialize(encoder: Encoder, value: AlertCloseParams) {
        val encode_struct = encoder.beginStructure(descriptor)
        val it = value
            encode_struct.encodeStringElement(descriptor,0,it.alertType)
        encode_struct.encodeStringElement(descriptor,1,it.taskCode)
        encode_struct.endStructure(descriptor)
    }

}
