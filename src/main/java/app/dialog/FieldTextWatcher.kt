package app.dialog

import ai.dorravex.app.ui.settings.ContactUsFragment
import ai.dorravex.app.ui.login.VerificationCodeFragment
import ai.dorravex.app.ui.login.VerifyEmailFragment
import android.text.Editable
import android.text.TextWatcher
import app.helpers.AppUtils

/** One watcher for a form's fields; kind picks the form. 7 (and any other): contact us, send enabled while the email is valid and the text not blank. */
class FieldTextWatcher(private val kind: Int, private val target: Any) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        when (kind) {
            // 0: the save-to-patient dialog's title; save shows full only while there is a title (dimmed to 0.3, as it opens).
            0 -> (target as android.view.View).alpha = if (s.isNullOrEmpty()) 0.3f else 1f
            // 1: the feedback sheet's text, which rechecks whether it can be submitted.
            1 -> (target as app.ui.home.FeedbackDialogFragment).updateSubmitEnabled()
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
