/*
 * Pairs a type tag, defaulting to "start", with its settings; the serializer may omit the default
 * tag but always requires data.
 */
package m

import kotlinx.serialization.Serializable

@Serializable(with = AsrStartMessageSerializer::class)
public data class AsrStartMessage(
    val type: String = "start",
    val data: AsrStartData
){
    override fun toString(): String {
        val b = StringBuilder()
        b.append("AsrStartMessage(type=").append(type)
            .append(", data=").append(data)
            .append(")")
        return b.toString()
    }
}
