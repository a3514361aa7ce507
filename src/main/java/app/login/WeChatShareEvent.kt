/*
 * Carries the outcome of a WeChat share: a success flag, an error code and an optional message.
 */
package app.login

data class WeChatShareEvent(
    val success: Boolean,
    val errCode: Int,
    val message: String?
)
