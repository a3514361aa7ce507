package app.dialog

import ai.dorravex.app.ui.login.VerifyEmailFragment
import android.text.Editable
import android.text.TextWatcher
import app.helpers.AppUtils

/** Text changes; kind 6: the verify-email code, which enables Verify once it is six digits. */
class FieldTextWatcher(val kind: Int, val target: Any) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        (target as VerifyEmailFragment).binding.verifyBtn.isEnabled = AppUtils.sixDigitCodeRegex.matches(s.toString())
    }
}
