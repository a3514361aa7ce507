/*
 * Converts OssTokenResponse to and from a structure of eight string elements for
 * kotlinx.serialization. The descriptor fixes each element's index and serial name; deserialize
 * routes every decoded index to a local, serialize writes the properties in that same index order,
 * and childSerializers supplies one String serializer per index. Decoding tracks the keys seen in
 * a bit mask and throws unless all eight arrived, so the object is only built from a complete set
 * of values.
 */
package app.ui.home

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object OssTokenResponseSerializer : GeneratedSerializer<OssTokenResponse> {
  /**
   * Element positions are the indices used by deserialize, serialize and childSerializers, so
   * reordering them must be mirrored in all three; the serial names, not the property names, are
   * the keys read and written.
   */
  override val descriptor: SerialDescriptor =
      buildClassSerialDescriptor("ai.dorravex.app.ui.home.OssTokenResponse") {
            element<String>("signature")
            element<String>("security_token")
            element<String>("host")
            element<String>("x_oss_credential")
            element<String>("dir")
            element<String>("version")
            element<String>("x_oss_date")
            element<String>("policy")
          }

  override fun typeParametersSerializers(): Array<KSerializer<*>> =
      emptyArray()

  override fun deserialize(decoder: Decoder): OssTokenResponse {
    val compositeDecoder: CompositeDecoder = decoder.beginStructure(descriptor)
    // Bit mask of the fields read so far
    var seen = 0
    // Locals hold elements by index: decOffset signature, localIndex security_token, variant host,
    // currentLine x_oss_credential, field dir, currentLog version, trimmedSpeech x_oss_date,
    // meditation policy.
    var decOffset: String? = null
    var localIndex: String? = null
    var variant: String? = null
    var currentLine: String? = null
    var field: String? = null
    var currentLog: String? = null
    var trimmedSpeech: String? = null
    var meditation: String? = null
    // Flipped when decodeElementIndex returns -1, meaning no more elements, which ends the loop.
    var shouldBreak = false
    while (!(shouldBreak)) {
      // Keys may arrive in any order. Element n sets bit n, and a repeated key overwrites the
      // earlier value. Any other index throws SerializationException.
      when (val elementIndex = compositeDecoder.decodeElementIndex(descriptor)) {
        -1 -> shouldBreak = true
        0 -> {
          decOffset = compositeDecoder.decodeStringElement(descriptor, 0)
          seen = seen or 1
        }
        1 -> {
          localIndex = compositeDecoder.decodeStringElement(descriptor, 1)
          seen = seen or 2
        }
        2 -> {
          variant = compositeDecoder.decodeStringElement(descriptor, 2)
          seen = seen or 4
        }
        3 -> {
          currentLine = compositeDecoder.decodeStringElement(descriptor, 3)
          seen = seen or 0x8
        }
        4 -> {
          field = compositeDecoder.decodeStringElement(descriptor, 4)
          seen = seen or 0x10
        }
        5 -> {
          currentLog = compositeDecoder.decodeStringElement(descriptor, 5)
          seen = seen or 0x20
        }
        6 -> {
          trimmedSpeech = compositeDecoder.decodeStringElement(descriptor, 6)
          seen = seen or 0x40
        }
        7 -> {
          meditation = compositeDecoder.decodeStringElement(descriptor, 7)
          seen = seen or 0x80
        }
        else -> throw SerializationException("An unknown field for index $elementIndex")
      }
    }
    compositeDecoder.endStructure(descriptor)
    // All eight fields are required
    if (seen != 0xFF) {
      // Example: a payload lacking only dir leaves bit 0x10 clear, so seen is 0xEF and the
      // exception names the missing dir element.
      throwMissingFieldException(seen, 0xFF, descriptor)
    }
    // Reached only with all eight bits set, so each local was assigned and every !! succeeds.
    return OssTokenResponse(
      signature = decOffset!!,
      securityToken = localIndex!!,
      host = variant!!,
      xOssCredential = currentLine!!,
      dir = field!!,
      version = currentLog!!,
      xOssDate = trimmedSpeech!!,
      policy = meditation!!,
    )
  }

  /**
   * One String serializer per descriptor index, in the same order.
   */
  override fun childSerializers(): Array<KSerializer<*>> {
    val serializerArr = arrayOf<KSerializer<*>>(
      String.serializer(),
      String.serializer(),
      String.serializer(),
      String.serializer(),
      String.serializer(),
      String.serializer(),
      String.serializer(),
      String.serializer()
    )
    return serializerArr
  }

  /**
   * Writes every property, none skipped, in descriptor index order, so the output carries all
   * eight keys.
   */
  override fun serialize(encoder: Encoder, value: OssTokenResponse) {
    val compositeEncoder: CompositeEncoder = encoder.beginStructure(descriptor)
    compositeEncoder.encodeStringElement(descriptor, 0, value.signature)
    compositeEncoder.encodeStringElement(descriptor, 1, value.securityToken)
    compositeEncoder.encodeStringElement(descriptor, 2, value.host)
    compositeEncoder.encodeStringElement(descriptor, 3, value.xOssCredential)
    compositeEncoder.encodeStringElement(descriptor, 4, value.dir)
    compositeEncoder.encodeStringElement(descriptor, 5, value.version)
    compositeEncoder.encodeStringElement(descriptor, 6, value.xOssDate)
    compositeEncoder.encodeStringElement(descriptor, 7, value.policy)
    compositeEncoder.endStructure(descriptor)
  }
}
