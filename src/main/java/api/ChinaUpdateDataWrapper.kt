/*
 * Wraps the Android update settings decoded under the required android key.
 */
package api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ai.dorravex.app.net.ChinaUpdateDataWrapper")
public data class ChinaUpdateDataWrapper(
    val android: ChinaAndroidUpdateInfo
)
