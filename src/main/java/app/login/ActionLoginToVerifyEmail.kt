/*
 * Navigation directions from the login screen to email verification; each read of arguments builds
 * a new Bundle holding email, password and nickname under keys matching the property names, and
 * toString prints all three values.
 */
package app.login

import ai.dorravex.app.R
import android.os.Bundle
import androidx.navigation.NavDirections

data class ActionLoginToVerifyEmail(
    val email: String,
    val password: String,
    val nickname: String
) : NavDirections {
    override val actionId: Int = R.id.action_loginFragment_to_verifyEmailFragment
    override val arguments: Bundle
        get() {
            val result = Bundle()
            result.putString("email", email)
            result.putString("password", password)
            result.putString("nickname", nickname)
            return result
        }

    override fun toString(): String =
        "ActionLoginFragmentToVerifyEmailFragment(email=" + email + ", password=" + password + ", nickname=" + nickname + ")"
}
