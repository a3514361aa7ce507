/*
 * Data sent to register a device: app identity, a registration id, optional user and business ids,
 * and device details.
 */
package app.net.params

import kotlinx.serialization.Serializable

@Serializable(with = DeviceRegisterParamsSerializer::class)
data class DeviceRegisterParams(
        val appName: String,
        val appId: Int,
        val regId: String,
        val userId: Int?,
        val platform: Int,
        val deviceModel: String,
        val osVersion: String,
        val appVersion: String,
        val sdkAppId: Int,
        val businessId: Int?
) {
  companion object {
    /**
     * Factory that fills the app name, app id, platform, app version and sdk app id with fixed
     * values, so callers supply only the five device- and user-specific fields.
     */
    operator fun invoke(
            regId: String,
            userId: Int?,
            deviceModel: String,
            osVersion: String,
            businessId: Int?
    ) =
            DeviceRegisterParams(
                    "sampleapp",
                    1,
                    regId,
                    userId,
                    2,
                    deviceModel,
                    osVersion,
                    "2.3.1",
                    1600145518,
                    businessId
            )
  }
}
