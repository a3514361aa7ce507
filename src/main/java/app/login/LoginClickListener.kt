/*
 * One click listener serves several controls of the email login screen, and kind chooses the
 * action: 0 opens reset-password, 1 toggles password visibility, 2 and 3 slide between the two
 * form steps, and any other value requests a token. Every branch dereferences binding with !!, so
 * a click must only arrive while the fragment's view exists.
 */
package app.login

import ai.dorravex.app.R
import ai.dorravex.app.ui.login.FirstPanelAnimationListener
import ai.dorravex.app.ui.login.LoginFragment
import ai.dorravex.app.ui.login.SecondPanelAnimationListener
import android.view.View
import android.view.animation.AnimationUtils
import androidx.lifecycle.viewModelScope
import app.auth.TokenParams
import kotlinx.coroutines.launch
import androidx.navigation.fragment.NavHostFragment

class LoginClickListener(
  val fragment: LoginFragment.EmailLoginFragment,
  val kind: Int
) : View.OnClickListener {

  override fun onClick(view: View?) {
    when (kind) {
      0 -> {
                    val email = fragment.binding!!.etEmail.text.toString()
                    // The typed email is passed unchanged as the navigation argument, even when it
                    // is empty.
                    val action = LoginFragmentDirections.actionLoginToResetPassword(email)
                    NavHostFragment.findNavController(fragment).navigate(action)
                }
      1 -> {
                    // Toggle password visibility
                    fragment.isLoading = !fragment.isLoading
                    // isLoading serves as the visibility flag. For example, a first click flips it
                    // from false to true, and the password is then shown as plain text.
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
      2 -> {
                    // The first animation runs on firstPanel. The second is handed to
                    // FirstPanelAnimationListener, which starts it on the password panel.
                    fragment.binding!!.etPassword.requestFocus()
                    // The variable names do not match the resources. The leaving step uses
                    // slide_out_left, and slide_in_right is handed to the listener instead of
                    // being started here.
                    val slideInFromRight = AnimationUtils.loadAnimation(fragment.requireContext(), R.anim.slide_out_left)
                    val slideOutToLeft = AnimationUtils.loadAnimation(fragment.requireContext(), R.anim.slide_in_right)

                    slideInFromRight.setAnimationListener(FirstPanelAnimationListener(fragment,slideOutToLeft))

                    fragment.binding!!.firstStepLayout.startAnimation(slideInFromRight)
                }
      3 -> {
                    // This is the reverse of kind 2. secondPanel runs the first animation, and
                    // SecondPanelAnimationListener receives the second.
                    val fadeIn = AnimationUtils.loadAnimation(fragment.requireContext(), R.anim.slide_out_right)
                    // Kind 3 mirrors kind 2, with slide_out_right for the leaving panel and
                    // slide_in_left for the panel coming back.
                    val slideOutToLeft = AnimationUtils.loadAnimation(fragment.requireContext(), R.anim.slide_in_left)

                    fadeIn.setAnimationListener(SecondPanelAnimationListener(fragment,slideOutToLeft))


                    fragment.binding!!.secondStepLayout.startAnimation(fadeIn)
                }
      else -> {
                    val viewModel = fragment.viewModel
                    // The email field's text is sent as the email credential with the password
                    // grant type.
                    val phone =  fragment.binding!!.etEmail.text.toString()
                    val pwd =  fragment.binding!!.etPassword.text.toString()
                    val tokenParams = TokenParams(
                        email = phone,
                        password = pwd,
                        grantType = "password"
                    )
                    // The request runs in the view model's coroutine scope, so it continues after
                    // this click returns and is cancelled only when that view model is cleared.
                    viewModel.viewModelScope.launch {
                        viewModel.requestToken(tokenParams)
                    }
                }
    }
  }
}
