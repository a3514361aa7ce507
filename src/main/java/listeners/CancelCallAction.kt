/*
 * Handles the sign-up email check's Result. It records success on the fragment and re-runs
 * submitSignUp. It shows the server's message under the email field only for AUTH-LOGIN-100005.
 */
package listeners

import ai.dorravex.app.ui.login.LoginFragment
import ai.dorravex.app.utils.IOExceptionEx
import android.view.View

/** Kind 11: the sign-up email check; an address already registered (AUTH-LOGIN-100005) can't sign up. */
class CancelCallAction(val kind: Int, val fragment: LoginFragment.SignUpFragment) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        val error = (value as Result<*>).exceptionOrNull()
        val known = (error as? IOExceptionEx)?.response?.code == "AUTH-LOGIN-100005"
        // This is set before submitSignUp so that call sees the new state.
        fragment.isFormReady = value.isSuccess
        fragment.submitSignUp(null)
        if (known) fragment.binding!!.emailError.apply { text = error!!.message; visibility = View.VISIBLE }
    }
}
