/*
 * Serializer for ClickBackParams that writes oaid and eventType as elements 0 and 1 of one
 * structure. When reading, it loops over whatever element indices the format reports and records
 * each field it sees as a bit in flag. It rejects input that lacks either field. The descriptor,
 * childSerializers and the index order in both directions must stay aligned.
 */
package app.net.params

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
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object ClickBackParamsSerializer : GeneratedSerializer<ClickBackParams> {
  /**
   * Both elements are required, so the input must carry "oaid" and "eventType" under exactly these
   * names.
   */
  final override val descriptor: SerialDescriptor =
          buildClassSerialDescriptor("ai.dorravex.app.net.params.ClickBackParams") {
                element<String>("oaid")
                element<Int>("eventType")
              }

  final override fun typeParametersSerializers(): Array<KSerializer<*>> =
          super.typeParametersSerializers()

  final override fun serialize(encoder: Encoder, value: ClickBackParams) {
    val output = encoder.beginStructure(descriptor)
    output.encodeStringElement(this.descriptor, 0, value.oaid)

    output.encodeIntElement(this.descriptor, 1, value.eventType)

    output.endStructure(this.descriptor)
  }

  final override fun deserialize(decoder: Decoder): ClickBackParams {
    // Bit 1 marks oaid as seen and bit 2 marks eventType, so a complete input gives 3.
    var flag: Int = 0
    val input = decoder.beginStructure(this.descriptor)

    var oaid: String? = null
    var eventType = 0

    var done = false
    while (!done) {
      val index = input.decodeElementIndex(this.descriptor)
      when (index) {
        -1 -> done = true
        0 -> {
          var decodedOaid = input.decodeStringElement(this.descriptor, 0)
          flag = flag or 1
          oaid = decodedOaid
        }
        1 -> {
          val decodedEventType = input.decodeIntElement(this.descriptor, 1)
          flag = flag or 2
          eventType = decodedEventType
        }
        else -> throw SerializationException("An unknown field for index $index")
      }
    }
    input.endStructure(this.descriptor)
    // Example: input with only oaid gives flag 1, and 1 and 3 is 1 rather than 3, so the
    // missing-field exception is thrown.
    if (3 != flag and 3) {
      throwMissingFieldException(flag, 3, this.descriptor)
    }

    // Reaching this line means bit 1 was set, so oaid holds a decoded string and the !! holds.
    return ClickBackParams(oaid!!, eventType)
  }

  final override fun childSerializers(): Array<KSerializer<*>> {

    return arrayOf(String.serializer(), Int.serializer())
  }
}
