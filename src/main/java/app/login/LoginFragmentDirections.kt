/*
 * Builds the login screen's navigation actions, each wrapping the arguments its target screen
 * needs.
 */
package app.login

/** The login screen's navigation actions. */
object LoginFragmentDirections {
    fun actionLoginToResetPassword(email: String) = ActionLoginToResetPassword(email)
    fun actionLoginToVerifyEmail(email: String, password: String, nickname: String) =
        ActionLoginToVerifyEmail(email, password, nickname)
}
