/*
 * A title and content pair; both are required when decoded from JSON.
 */
package api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ai.dorravex.app.net.DisplayText")
public data class DisplayText(
    public val title: String,
    public val content: String
)
