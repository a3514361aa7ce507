/*
 * Handles results for the reset-password screen. Kind 0 reads a Result and either calls
 * validateEmail with a ClearCallback or shows a message in textView. Any other kind expects a
 * Boolean and calls validateEmail(null).
 */
package app.login

import ai.dorravex.app.ui.login.ResetPasswordFragment
import android.view.View
import api.BaseResponse
import ai.dorravex.app.utils.IOExceptionEx
import app.helpers.UiHelpers
import app.reference.ClearCallback

class ResetPasswordResultHandler(
    val fragment: ResetPasswordFragment,
    val kind: Int
) : (Any?) -> Unit {

  override fun invoke(value: Any?) {
    when (kind) {
      0 -> {
                    val result = value as Result<*>
                    // Because of the nullable cast, a failed Result, or a successful one with a
                    // null value, goes to the error branch. A value that is not a BaseResponse
                    // would throw.
                    val dataResponse = result.getOrNull() as BaseResponse?
                    if (dataResponse != null) {
                        // Only AUTH-LOGIN-100005 hides the message and continues. Any other code
                        // shows dataResponse.msg in textView.
                        if(dataResponse.code == "AUTH-LOGIN-100005"){
                            fragment.binding!!.textView.visibility = View.GONE
                            fragment.validateEmail(ClearCallback(7))
                        }else{
                            fragment.binding!!.textView.visibility = View.VISIBLE
                            fragment.binding!!.textView.text = dataResponse.msg
                        }
                    } else {
                        val error = result.exceptionOrNull()
                        fragment.binding!!.textView.visibility = View.GONE
                        // error is null when the Result succeeded with a null value, and that case
                        // falls to the else branch.
                        when (error) {
                            is IOExceptionEx -> {
                                // Show message from the error's response
                                error.response?.let {
                                    if(it.code == "AUTH-LOGIN-100005"){
                                        fragment.binding!!.textView.visibility = View.GONE
                                        // The same code inside an IOExceptionEx continues like
                                        // success, but uses ClearCallback(8) instead of 7.
                                        fragment.validateEmail(ClearCallback(8))
                                    }else{
                                        fragment.binding!!.textView.visibility = View.VISIBLE
                                        fragment.binding!!.textView.text = it.msg
                                    }
                                }
                            }

                            else -> {
                              // A null error message is shown as the text "null". Nothing is shown
                              // when the fragment has no context.
                              fragment.context?.let { UiHelpers.showToast(it, error?.message.toString()) }
                            }
                        }
                    }
                }
      else -> {
        value as Boolean
        fragment.validateEmail(null)
      }
    }
  }
}
