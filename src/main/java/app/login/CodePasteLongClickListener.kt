/*
 * A long press opens a confirm dialog that offers to paste the clipboard content into the code,
 * with VerifyCodeCallback(fragment, 2) as the positive action.
 */
package app.login

import ai.dorravex.app.ui.login.VerificationCodeFragment
import android.view.View
import app.helpers.UiHelpers

class CodePasteLongClickListener(
  val fragment: VerificationCodeFragment
) : View.OnLongClickListener {

  override fun onLongClick(view: View?): Boolean {
    fragment.binding.etVerifyCode.text.toString()
    fragment.context?.let {
                // The negative button only dismisses the dialog. No dialog appears while the
                // fragment has no context.
                UiHelpers.showConfirmDialog(
                    context = it,
                    title = null,
                    message = "粘贴剪贴板中的内容?",
                    positiveText = fragment.getString(2131886778),
                    negativeText = fragment.getString(2131887001),
                    positiveCallback = VerifyCodeCallback(fragment, 2),
                    negativeCallback = { it.dismiss() }
                )
    }

    // This returns true even when the context is null, so the long press is always consumed.
    return true
  }
}
