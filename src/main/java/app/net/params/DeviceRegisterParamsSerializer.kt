/*
 * Serializer for DeviceRegisterParams that maps its ten properties to snake_case element names at
 * indices 0 to 9. Encoding writes every element in index order, except user_id and business_id,
 * which are skipped when null. Decoding accepts elements in any order and tracks each index seen
 * as bit (1 shl index) in flag. It requires five of the elements and fills any absent optional
 * ones with the same constants the companion factory uses. The descriptor, childSerializers and
 * both index sequences must change together.
 */
package app.net.params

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
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object DeviceRegisterParamsSerializer : GeneratedSerializer<DeviceRegisterParams> {
  /**
   * Elements marked isOptional may be missing from the input; the other five must appear or
   * decoding fails.
   */
  final override val descriptor: SerialDescriptor =
          buildClassSerialDescriptor("ai.dorravex.app.net.params.DeviceRegisterParams") {
                    element<String>("app_name", isOptional = true)
                    element<Int>("app_id", isOptional = true)
                    element<String>("reg_id")
                    element<Int?>("user_id", isOptional = true)
                    element<Int>("platform", isOptional = true)
                    element<String>("device_model")
                    element<String>("os_version")
                    element<String>("app_version")
                    element<Int>("sdk_app_id")
                    element<Int?>("business_id", isOptional = true)
                  }

  final override fun typeParametersSerializers(): Array<KSerializer<*>> =
          super.typeParametersSerializers()

  final override fun serialize(encoder: Encoder, value: DeviceRegisterParams) {
    val output = encoder.beginStructure(descriptor)
    // Non-null fields are always written, including the optional app_name, app_id and platform.
    output.encodeStringElement(this.descriptor, 0, value.appName)

    output.encodeIntElement(this.descriptor, 1, value.appId)

    output.encodeStringElement(this.descriptor, 2, value.regId)

    // Skipping a null id fits its isOptional flag: on decode, the absent element leaves its bit
    // clear and the constructor receives null.
    if (value.userId != null) {
      output.encodeNullableSerializableElement(this.descriptor, 3, Int.serializer(), value.userId)
    }

    output.encodeIntElement(this.descriptor, 4, value.platform)

    output.encodeStringElement(this.descriptor, 5, value.deviceModel)

    output.encodeStringElement(this.descriptor, 6, value.osVersion)

    output.encodeStringElement(this.descriptor, 7, value.appVersion)

    output.encodeIntElement(this.descriptor, 8, value.sdkAppId)

    if (value.businessId != null) {
      output.encodeNullableSerializableElement(this.descriptor, 9, Int.serializer(), value.businessId)
    }

    output.endStructure(this.descriptor)
  }

  final override fun deserialize(decoder: Decoder): DeviceRegisterParams {
    // Bit i set means element i was decoded, for example 4 for reg_id and 256 for sdk_app_id.
    var flag: Int = 0
    val input = decoder.beginStructure(this.descriptor)

    var appName: String? = null
    // A 0 here is only a placeholder; the value used when an element is absent is chosen at the
    // constructor call below. sdkAppId is required, so its 0 never reaches the constructor.
    var appId = 0
    var regId: String? = null
    var userId: Int? = null
    var platform = 0
    var deviceModel: String? = null
    var osVersion: String? = null
    var appVersion: String? = null
    var sdkAppId = 0
    var businessId: Int? = null

    var done = false
    while (!done) {
      val index = input.decodeElementIndex(this.descriptor)
      when (index) {
        -1 -> done = true
        0 -> {
          var decodedAppName = input.decodeStringElement(this.descriptor, 0)
          flag = flag or 1
          appName = decodedAppName
        }
        1 -> {
          val decodedAppId = input.decodeIntElement(this.descriptor, 1)
          flag = flag or 2
          appId = decodedAppId
        }
        2 -> {
          var decodedRegId = input.decodeStringElement(this.descriptor, 2)
          flag = flag or 4
          regId = decodedRegId
        }
        3 -> {
          // The last argument is the userId decoded so far, which is null until this element has
          // been seen.
          val decodedUserId =
                  input.decodeNullableSerializableElement(
                          this.descriptor,
                          3,
                          Int.serializer(),
                          userId
                  )
          // An explicit null in the input still sets bit 8, so userId stays null but counts as
          // present.
          flag = flag or 8
          userId = decodedUserId
        }
        4 -> {
          val decodedPlatform = input.decodeIntElement(this.descriptor, 4)
          flag = flag or 16
          platform = decodedPlatform
        }
        5 -> {
          var decodedDeviceModel = input.decodeStringElement(this.descriptor, 5)
          flag = flag or 32
          deviceModel = decodedDeviceModel
        }
        6 -> {
          var decodedOsVersion = input.decodeStringElement(this.descriptor, 6)
          flag = flag or 64
          osVersion = decodedOsVersion
        }
        7 -> {
          var decodedAppVersion = input.decodeStringElement(this.descriptor, 7)
          flag = flag or 128
          appVersion = decodedAppVersion
        }
        8 -> {
          val decodedSdkAppId = input.decodeIntElement(this.descriptor, 8)
          flag = flag or 256
          sdkAppId = decodedSdkAppId
        }
        9 -> {
          val decodedBusinessId =
                  input.decodeNullableSerializableElement(
                          this.descriptor,
                          9,
                          Int.serializer(),
                          businessId
                  )
          flag = flag or 512
          businessId = decodedBusinessId
        }
        else -> throw SerializationException("An unknown field for index $index")
      }
    }
    input.endStructure(this.descriptor)
    // reg_id, device_model, os_version, app_version and sdk_app_id are required
    if (484 != flag and 484) {
      // 484 is 4+32+64+128+256, the bits for indices 2, 5, 6, 7 and 8. For example, input lacking
      // only os_version gives flag and 484 = 420, so this throws.
      throwMissingFieldException(flag, 484, this.descriptor)
    }

    // Each optional element whose bit is clear takes a fixed value: "sampleapp" for index 0, 1 for
    // index 1, 2 for index 4, and null for indices 3 and 9. The required elements use !! because
    // the mask check guaranteed their bits.
    return DeviceRegisterParams(
            if (flag and 1 == 0) "sampleapp" else appName!!,
            if (flag and 2 == 0) 1 else appId,
            regId!!,
            if (flag and 8 == 0) null else userId,
            if (flag and 16 == 0) 2 else platform,
            deviceModel!!,
            osVersion!!,
            appVersion!!,
            sdkAppId,
            if (flag and 512 == 0) null else businessId
    )
  }

  /**
   * The order matches the descriptor indices, with nullable serializers at indices 3 and 9 for the
   * Int? elements.
   */
  final override fun childSerializers(): Array<KSerializer<*>> {

    return arrayOf(
            String.serializer(),
            Int.serializer(),
            String.serializer(),
            Int.serializer().nullable,
            Int.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            Int.serializer(),
            Int.serializer().nullable
    )
  }
}
