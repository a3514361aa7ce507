/*
 * Serializer for LogInParams that writes appId as element 0. When reading, it loops over the
 * reported element indices until the format signals the end. The one field is required: a bit
 * records whether it was seen, and if it is missing a missing-field exception is thrown.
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
object LogInParamsSerializer : GeneratedSerializer<LogInParams> {
  /**
   * The element name is "appId" unchanged, unlike the snake_case names used for
   * DeviceRegisterParams.
   */
  final override val descriptor: SerialDescriptor =
          buildClassSerialDescriptor("ai.dorravex.app.net.params.LogInParams")
              { element<String>("appId") }

  final override fun typeParametersSerializers(): Array<KSerializer<*>> =
          super.typeParametersSerializers()

  final override fun serialize(encoder: Encoder, value: LogInParams) {
    val output = encoder.beginStructure(descriptor)
    output.encodeStringElement(this.descriptor, 0, value.appId)

    output.endStructure(this.descriptor)
  }

  final override fun deserialize(decoder: Decoder): LogInParams {
    var flag: Int = 0
    val input = decoder.beginStructure(this.descriptor)

    var appId: String? = null

    var done = false
    while (!done) {
      // -1 is CompositeDecoder.DECODE_DONE; any index other than 0 is rejected.
      val index = input.decodeElementIndex(this.descriptor)
      when (index) {
        -1 -> done = true
        0 -> {
          var decodedAppId = input.decodeStringElement(this.descriptor, 0)
          flag = flag or 1
          appId = decodedAppId
        }
        else -> throw SerializationException("An unknown field for index $index")
      }
    }
    input.endStructure(this.descriptor)
    // Empty input leaves flag 0, and 0 and 1 differs from 1, so this throws.
    if (1 != flag and 1) {
      throwMissingFieldException(flag, 1, this.descriptor)
    }

    // The bit check above guarantees appId was assigned.
    return LogInParams(appId!!)
  }

  final override fun childSerializers(): Array<KSerializer<*>> {

    return arrayOf(String.serializer())
  }
}
