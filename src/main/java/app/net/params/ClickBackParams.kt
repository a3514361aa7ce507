/*
 * Request body pairing an oaid string with an integer event type.
 */
package app.net.params

import kotlinx.serialization.Serializable

@Serializable(with = ClickBackParamsSerializer::class)
data class ClickBackParams(val oaid: String, val eventType: Int) {
    companion object
}
