/*
 * Converts PrePayResponse to and from kotlinx.serialization formats by hand, covering five
 * nullable string fields. The descriptor fixes each field's name and index, and serialize,
 * deserialize and childSerializers must all list them in the same 0–4 order. serialize writes
 * every field, null or not, inside one structure. deserialize reads fields in whatever order the
 * decoder reports them, then passes the values and a bitmask of the fields that arrived to
 * PrePayResponse's constructor.
 */
package app.ui.home

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
object PrePayResponseSerializer : GeneratedSerializer<PrePayResponse> {

    /**
     * The serial name is the type name that formats see, and the element names are the keys read
     * and written; for example, a JSON key outBillNo maps to index 0.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("ai.dorravex.app.ui.home.PrePayResponse") {
      element<String?>("outBillNo")
      element<String?>("transferBillNo")
      element<String?>("createTime")
      element<String?>("state")
      element<String?>("packageInfo")
    }

    override fun serialize(encoder: Encoder, value: PrePayResponse) {
        val output = encoder.beginStructure(descriptor)
        // There is no default check here, so every field is passed to the encoder even when it is
        // null.
        output.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.outBillNo)
        output.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.transferBillNo)
        output.encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.createTime)
        output.encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.state)
        output.encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.packageInfo)
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): PrePayResponse {
        val input: CompositeDecoder = decoder.beginStructure(descriptor)
        var _outBillNo: String? = null
      var _transferBillNo: String? = null
      var _createTime: String? = null
      var _state: String? = null
      var _packageInfo: String? = null
          // Each decoded field sets its own bit, from 0x1 for outBillNo up to 0x10 for
          // packageInfo. Input with only outBillNo and state gives 0x1 or 0x8 = 0x9; fields absent
          // from the input stay null and their bits stay 0.
          var bitMask0 = 0
        var flag: Boolean = true
        var index: Int = 0
        while (flag) {
            // A return of -1 ends the loop. Any index outside 0–4 throws SerializationException.
            index = input.decodeElementIndex(descriptor)
            when (index) {
                0 -> {
                    // The current value is passed in as the previous one; if a key repeats, the
                    // later decode replaces it and the bit is simply set again.
                    _outBillNo = input.decodeNullableSerializableElement(descriptor, 0, String.serializer(), _outBillNo)
                    bitMask0 = bitMask0 or 0x1
                }
                1 -> {
                    _transferBillNo = input.decodeNullableSerializableElement(descriptor, 1, String.serializer(), _transferBillNo)
                    bitMask0 = bitMask0 or 0x2
                }
                2 -> {
                    _createTime = input.decodeNullableSerializableElement(descriptor, 2, String.serializer(), _createTime)
                    bitMask0 = bitMask0 or 0x4
                }
                3 -> {
                    _state = input.decodeNullableSerializableElement(descriptor, 3, String.serializer(), _state)
                    bitMask0 = bitMask0 or 0x8
                }
                4 -> {
                    _packageInfo = input.decodeNullableSerializableElement(descriptor, 4, String.serializer(), _packageInfo)
                    bitMask0 = bitMask0 or 0x10
                }
                -1 -> flag = false
                else -> throw SerializationException("An unknown field for index $index")
            }
        }

        // endStructure runs only after the decoder reports -1, so the whole object has been
        // consumed before the result is built.
        input.endStructure(descriptor)
        return PrePayResponse(bitMask0, _outBillNo, _transferBillNo, _createTime, _state, _packageInfo)
    }

    /**
     * One nullable String serializer per element, in descriptor order.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable
        )
    }

    /**
     * PrePayResponse takes no type parameters, so this list is empty.
     */
    override fun typeParametersSerializers(): Array<KSerializer<*>> {
        return emptyArray()
    }
}
