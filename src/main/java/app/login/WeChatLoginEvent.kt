/*
 * Carries two nullable strings, a code and an error message, compared by value.
 */
package app.login

data class WeChatLoginEvent(val code: String?, val errorMsg: String?)
