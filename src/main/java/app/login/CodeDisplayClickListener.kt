package app.login

import ai.dorravex.app.ui.login.VerificationCodeFragment
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

class CodeDisplayClickListener(
  val fragment: VerificationCodeFragment,
  val position: Int
) : View.OnClickListener {

  override fun onClick(view: View?) {
    // Update selected index based on the number of digits in EditText
    val code = fragment.binding.etVerifyCode.text.toString()
    val codeLength = fragment.binding.etVerifyCode.text.toString().length

    // With all 6 digits any box can be selected. Otherwise selection stops at the first empty box:
    // with 3 digits, tapping box 5 selects index 3.
    fragment.selectedIndex = if (codeLength == 6) {
        // If we have 6 digits, allow selecting any position
        position.coerceAtMost(fragment.codeDisplays.size - 1)
    } else {
        // If not 6 digits, can only select up to current length
        position.coerceAtMost(codeLength)
    }

    // Update selection visual state
    fragment.codeDisplays.forEach { it.isSelected = false }
    // The bound check keeps an index past the last box from throwing. In that case no box is
    // highlighted.
    if (fragment.selectedIndex < fragment.codeDisplays.size) {
        fragment.codeDisplays[fragment.selectedIndex].isSelected = true
    }

    // Focus EditText and show keyboard
    fragment.binding.etVerifyCode.requestFocus()
    val imm = fragment.requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(fragment.binding.etVerifyCode, InputMethodManager.SHOW_IMPLICIT)
  }
}
