/*
 * Click handler for the sign-up screen. Kind 0 navigates to email verification with the typed
 * email, password and nickname, and any other kind toggles password visibility.
 */
package app.login

import ai.dorravex.app.ui.login.LoginFragment
import android.view.View
import androidx.navigation.fragment.NavHostFragment

class RegisterClickListener(
  val fragment: LoginFragment.SignUpFragment,
  val kind: Int
) : View.OnClickListener {

  override fun onClick(view: View?) {
    when (kind) {
      0 -> {
                val email = fragment.binding!!.etEmail.text.toString()
                val password = fragment.binding!!.etPassword.text.toString()
                val nickname = fragment.binding!!.etNickname.text.toString()
                // All three values are passed unchecked, including empty strings.
                val action = LoginFragmentDirections.actionLoginToVerifyEmail(email, password, nickname)
                // findNavController throws unless the fragment is hosted inside a navigation host.
                NavHostFragment.findNavController(fragment).navigate(action)
            }
      else -> {
                // isLoading is the visibility flag. After the flip, true shows plain text with
                // icon 2131230997, and false masks the password with the other icon.
                fragment.isLoading = !fragment.isLoading
                // Toggle password visibility
                fragment.binding!!.etPassword.inputType = if (fragment.isLoading) {
                    android.text.InputType.TYPE_CLASS_TEXT or
                            android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                } else {
                    android.text.InputType.TYPE_CLASS_TEXT or
                            android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
                }

                // Keep cursor at end
                fragment.binding!!.etPassword.setSelection(fragment.binding!!.etPassword.text.length)

                // Update eye icon based on password visibility
                if (fragment.isLoading) {
                    fragment.binding!!.ivAction.setImageResource(2131230997)
                } else {
                    fragment.binding!!.ivAction.setImageResource(2131230996)
                }
            }
    }
  }
}
