package app.login

import ai.dorravex.app.ui.login.FirstPanelAnimationListener
import ai.dorravex.app.ui.login.LoginFragment
import ai.dorravex.app.ui.login.SecondPanelAnimationListener
import android.view.View
import android.view.animation.AnimationUtils
import androidx.lifecycle.viewModelScope
import app.auth.TokenParams
import kotlinx.coroutines.launch
import navigation.NavigationHelper

class LoginClickListener(
  val fragment: LoginFragment.EmailLoginFragment,
  val kind: Int
) : View.OnClickListener {

  override fun onClick(view: View?) {
    // Kind 0 opens reset password, 1 toggles password visibility, 2 and 3 switch panels, and any
    // other kind requests a token.
    when (kind) {
      0 -> {
                    val email = fragment.binding.emailInput.text.toString()
                    val action = LoginFragmentDirections.actionLoginToResetPassword(email)
                    NavigationHelper.getNavController(fragment).d(action)
                }
      1 -> {
                    // Toggle password visibility
                    fragment.isLoading = !fragment.isLoading
                    fragment.binding.passwordInput.inputType = if (fragment.isLoading) {
                        android.text.InputType.TYPE_CLASS_TEXT or
                                android.text.InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    } else {
                        android.text.InputType.TYPE_CLASS_TEXT or
                                android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
                    }
                    // Keep cursor at end
                    fragment.binding.passwordInput.setSelection(fragment.binding.passwordInput.text.length)

                    // Update eye icon based on password visibility
                    if (fragment.isLoading) {
                        // Icon 2131230997 is used while the password is shown, and 2131230996
                        // while it is hidden.
                        fragment.binding.passwordToggle.setImageResource(2131230997)
                    } else {
                        fragment.binding.passwordToggle.setImageResource(2131230996)
                    }
                }
      2 -> {
                    // The first animation runs on firstPanel. The second is handed to
                    // SecondPanelAnimationListener and is not started here.
                    fragment.binding.passwordInput.requestFocus()
                    val slideInFromRight = AnimationUtils.loadAnimation(fragment.m(), 2130772020)
                    val slideOutToLeft = AnimationUtils.loadAnimation(fragment.m(), 2130772017)

                    slideInFromRight.setAnimationListener(SecondPanelAnimationListener(fragment,slideOutToLeft))

                    fragment.binding.firstPanel.startAnimation(slideInFromRight)
                }
      3 -> {
                    // This is the reverse of kind 2. secondPanel runs the first animation, and
                    // FirstPanelAnimationListener receives the second.
                    val fadeIn = AnimationUtils.loadAnimation(fragment.m(), 2130772021)
                    val slideOutToLeft = AnimationUtils.loadAnimation(fragment.m(), 2130772018)

                    fadeIn.setAnimationListener(FirstPanelAnimationListener(fragment,slideOutToLeft))


                    fragment.binding.secondPanel.startAnimation(fadeIn)
                }
      else -> {
                    val viewModel = fragment.viewModel
                    // The emailInput text is sent as the token email, with grant type "password".
                    val phone =  fragment.binding.emailInput.text.toString()
                    val pwd =  fragment.binding.passwordInput.text.toString()
                    val tokenParams = TokenParams(
                        email = phone,
                        password = pwd,
                        grantType = "password"
                    )
                    // The request runs in viewModelScope, so it is cancelled when the view model
                    // is cleared, not when this click handler returns.
                    viewModel.viewModelScope.launch {
                        viewModel.requestToken(tokenParams)
                    }
                }
    }
  }
}
