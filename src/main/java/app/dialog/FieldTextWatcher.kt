package app.dialog

import ai.dorravex.app.ui.settings.ContactUsFragment
import ai.dorravex.app.ui.login.VerificationCodeFragment
import ai.dorravex.app.ui.login.VerifyEmailFragment
import android.text.Editable
import android.text.TextWatcher
import app.helpers.AppUtils

/** One watcher for a form's fields; kind picks the form. 7: contact us, send enabled while the email is valid and the text not blank. */
class FieldTextWatcher(private val kind: Int, private val target: Any) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        when (kind) {
            // 5: the hidden code input of VerificationCodeFragment; the boxes mirror it and six digits verify at once.
            5 -> (target as VerificationCodeFragment).let { it.updateCodeDisplay(s.toString()); if (s?.length == 6) it.verifyCode() }
            // 6: the verify-email code, which enables Verify once it is six digits.
            6 -> (target as VerifyEmailFragment).binding.verifyBtn.isEnabled = AppUtils.sixDigitCodeRegex.matches(s.toString())
            else -> (target as ContactUsFragment).binding.let {
                it.button.isEnabled = AppUtils.isValidEmail(it.email.text.toString()) && it.textView.text.isNotBlank()
            }
        }
    }
}
