package app.dialog

import ai.dorravex.app.ui.login.LoginFragment
import android.view.View
import app.helpers.AppUtils

/** Focus changes; kind 3: the sign-up email, checked on the server when it loses focus. */
class FocusListener(val kind: Int, val target: Any) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        val fragment = target as LoginFragment.SignUpFragment
        val email = fragment.binding!!.etEmail.text.toString()
        if (!hasFocus && AppUtils.isValidEmail(email)) fragment.viewModel.checkEmail(email)
    }
}
