/*
 * Carries the outcome of a WeChat open-business-view call, including its error code and text.
 */
package app.login

data class WeChatOpenBusinessViewEvent(
    val businessType: String?,
    val extMsg: String?,
    val errCode: Int,
    val errStr: String?
)
