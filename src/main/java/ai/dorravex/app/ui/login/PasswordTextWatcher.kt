/*
 * Checks the password field after every edit. The whole text is matched against a shared regex,
 * and that single result sets the error text, whether the error shows, and whether the next-step
 * button can be pressed.
 */
package ai.dorravex.app.ui.login

import ai.dorravex.app.R
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import app.helpers.AppUtils

/**
 * 密码输入视图
 */
class PasswordTextWatcher(
    val fragment: LoginFragment.EmailLoginFragment,
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(editable: Editable) {
        // 密码输入检查
        fragment.binding!!.apply {
            val inputPassword = (etPassword as EditText).text.toString()
            val passwordPattern = AppUtils.passwordRegex
            // Kotlin's matches requires the entire input to fit the pattern; a matching substring
            // alone gives false.
            val b = inputPassword.matches(passwordPattern)

            (passwordError as TextView).text = if (!b) fragment.getString(R.string.password_tip) else ""
            // An empty field always hides the error, whatever b is, so no warning appears before
            // typing starts. The button line below still follows b.
            if (inputPassword.isNotEmpty())
                (passwordError as TextView).visibility = if (b) View.GONE else View.VISIBLE
            else (passwordError as TextView).visibility = View.GONE
            (secondaryButton as MaterialButton).isEnabled = b
        }

    }
}
