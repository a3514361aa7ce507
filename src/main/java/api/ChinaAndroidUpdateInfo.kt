/*
 * Android update settings read from snake_case JSON keys. Each field has a default, so missing
 * keys give version 1.0.0, no forced update and no display texts.
 */
package api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ai.dorravex.app.net.ChinaAndroidUpdateInfo")
data class ChinaAndroidUpdateInfo(
    @SerialName("min_version")
    val minVersion: String = "1.0.0",
    @SerialName("force_update")
    val forceUpdate: Boolean = false,
    @SerialName("download_url")
    val downloadUrl: String = "",
    @SerialName("display_text")
    val displayText: Map<String, DisplayText> = emptyMap()
)
