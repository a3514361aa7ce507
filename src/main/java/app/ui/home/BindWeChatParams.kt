/*
 * Serializable request data holding an optional device id and a required code; equality, hashing
 * and text form all use both fields.
 */
package app.ui.home

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name fixes how the type is named in serialized form, apart from its Kotlin package.
 */
@Serializable
@SerialName("ai.dorravex.app.ui.home.BindWeChatParams")
data class BindWeChatParams(val deviceId: String?, val code: String) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BindWeChatParams) return false
        return deviceId == other.deviceId && code == other.code
    }

    override fun hashCode(): Int {
        // A null device id counts as 0, so the hash is just the code's hash.
        var result = deviceId?.hashCode() ?: 0
        result = 31 * result + code.hashCode()
        return result
    }

    override fun toString(): String = "BindWeChatParams(deviceId=$deviceId, code=$code)"
}
