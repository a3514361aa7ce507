package ai.dorravex.app.ui.login

import android.text.Editable
import android.text.TextWatcher

/** The sign-up form's watcher, shared by its three fields: every edit re-checks the form. */
class CookieRemovalCallback(val fragment: LoginFragment.SignUpFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) { fragment.submitSignUp(null) }
}
