/*
 * Navigation directions from the login screen to password reset; each read of arguments builds a
 * new Bundle holding the email under the key "email".
 */
package app.login

import ai.dorravex.app.R
import android.os.Bundle
import androidx.navigation.NavDirections

data class ActionLoginToResetPassword(
    val email: String
) : NavDirections {
    override val actionId: Int = R.id.action_loginFragment_to_resetPasswordFragment
    override val arguments: Bundle
        get() {
            val result = Bundle()
            result.putString("email", email)
            return result
        }

    override fun toString(): String = "ActionLoginFragmentToResetPasswordFragment(email=" + email + ")"
}
