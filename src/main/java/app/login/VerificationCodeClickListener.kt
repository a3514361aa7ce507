package app.login

import ai.dorravex.app.ui.login.VerificationCodeFragment
import android.view.View
import androidx.navigation.fragment.NavHostFragment

class VerificationCodeClickListener(
  val fragment: VerificationCodeFragment,
  val kind: Int
) : View.OnClickListener {

  override fun onClick(view: View?) {
    // Kind 0 is the back action. Any other kind is resend.
    when (kind) {
      0 -> {
                    val navController = NavHostFragment.findNavController(fragment)
                    // With a previous back-stack entry it navigates up. Otherwise the activity
                    // is finished, if there is one.
                    if (navController.previousBackStackEntry != null) {
                        navController.navigateUp()
                    } else {
                        fragment.activity?.finish()
                    }
                }
      else -> {
                    // Only resend if the button shows the resend text
                    val buttonText = fragment.binding.resendButton.text.toString()
                    // This only acts when the button text equals string 2131886733. Taps while any
                    // other text is shown do nothing.
                    if (buttonText == fragment.getString(2131886733)) {
                        // Clear the sent code history for this phone number
                        val phone = fragment.args.phoneNumber

                        fragment.rateLimitViewModel.sentCodes.remove(phone)

                        // Start countdown again
                        fragment.startResendCountdown()

                    }
                }
    }
  }
}
