/*
 * Adds a typed data payload to the shared code and msg envelope.
 */
package api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ai.dorravex.app.net.DataResponse")
public data class DataResponse<T>(
    public val data: T
) : BaseResponse()
