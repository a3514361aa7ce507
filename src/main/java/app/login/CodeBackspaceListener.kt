/*
 * Handles the delete key for the verification-code field: each delete key-down removes the last
 * character, moves the cursor and selectedIndex to the new end, and redraws the code boxes.
 */
package app.login

import ai.dorravex.app.ui.login.VerificationCodeFragment
import android.view.KeyEvent
import android.view.View

class CodeBackspaceListener(
  val fragment: VerificationCodeFragment
) : View.OnKeyListener {

  override fun onKey(
    view: View,
    keyCode: Int,
    event: KeyEvent,
  ): Boolean {
    // Every delete event is consumed, including key-up and an empty field; other keys return false
    // and pass on.
    return if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) {
                val text = fragment.binding.etVerifyCode.text.toString()
                if (text.isNotEmpty()) {
                    val newText = text.dropLast(1)
                    if (newText != text) {
                        fragment.binding.etVerifyCode.setText(newText)
                        fragment.binding.etVerifyCode.setSelection(newText.length)
                        fragment.selectedIndex = newText.length
                        fragment.updateCodeDisplay(newText)
                    }
                }
                true
            } else {
                false
            }
  }
}
