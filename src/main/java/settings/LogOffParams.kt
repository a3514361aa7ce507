/*
 * Holds the refresh token sent when logging off, as serializable data.
 */
package settings

import kotlinx.serialization.Serializable

@Serializable
data class LogOffParams(var refreshToken: String)
