/*
 * Serializable response envelope; isSuccess is true only when code equals "0", which is also its
 * default.
 */
package api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ai.dorravex.app.net.BaseResponse")
public open class BaseResponse(
    public val code: String? = "0",
    public val msg: String? = ""
) {
    public fun isSuccess(): Boolean = code == "0"
}
