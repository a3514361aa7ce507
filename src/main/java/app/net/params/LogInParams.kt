/*
 * Request body carrying a single string appId.
 */
package app.net.params

import kotlinx.serialization.Serializable

@Serializable(with = LogInParamsSerializer::class)
data class LogInParams(val appId: String) {
    companion object
}
