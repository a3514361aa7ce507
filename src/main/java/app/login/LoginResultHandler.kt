/*
 * Handles results for the email login screen, with kind choosing the step. Kind 0 decides whether
 * the email form is ready and then calls submitEmailLogin. Kind 1 posts LoginEvent and finishes
 * the activity on success. Any other kind resubmits with a null callback. An IOExceptionEx with a
 * response puts its message under a field, and other errors become a toast.
 */
package app.login

import ai.dorravex.app.ui.login.LoginFragment
import android.view.View
import api.BaseResponse
import api.DataResponse
import ai.dorravex.app.utils.IOExceptionEx
import android.widget.Toast
import app.reference.ClearCallback
import org.greenrobot.eventbus.EventBus

class LoginResultHandler(
  val fragment: LoginFragment.EmailLoginFragment,
  val kind: Int
) : (Any?) -> Unit {

  override fun invoke(value: Any?) {
    when (kind) {
      0 -> {
                // value must be a Result, and a success value must be a non-null BaseResponse,
                // otherwise these casts throw.
                val result = value as Result<*>
                if(result.isSuccess) {
                    val response = result.getOrNull() as BaseResponse
                    // Only the exact code AUTH-LOGIN-100005 counts as ready. Any other code shows
                    // the response message under the email field and sets isFormReady to false.
                    if (response.code == "AUTH-LOGIN-100005"){
                        fragment.isFormReady = true
                        fragment.binding!!.emailError.visibility = View.GONE
                        fragment.submitEmailLogin(ClearCallback(3))
                    }else{
                        fragment.isFormReady = false
                        fragment.binding!!.emailError.visibility = View.VISIBLE
                        fragment.binding!!.emailError.text = response.msg
                    }
                }
                // A Result holds either a value or an exception, so only one of these blocks runs.
                result.exceptionOrNull()?.let { error ->
                    fragment.isFormReady = false
                    fragment.binding!!.emailError.visibility = View.GONE
                    when (error) {
                        is IOExceptionEx -> {
                            // A failure whose response carries AUTH-LOGIN-100005 is handled like
                            // success but uses ClearCallback(2). An IOExceptionEx without a
                            // response changes nothing beyond the reset above.
                            error.response?.let { baseResponse ->
                                if (baseResponse.code == "AUTH-LOGIN-100005") {
                                    fragment.isFormReady = true
                                    fragment.binding!!.emailError.visibility = View.GONE
                                    fragment.submitEmailLogin(ClearCallback(2))
                                } else {
                                    fragment.isFormReady = false
                                    fragment.binding!!.emailError.visibility = View.VISIBLE
                                    fragment.binding!!.emailError.text = baseResponse.msg
                                }
                            }
                        }

                        else -> {
                            // Handle other exceptions
                            fragment.context?.let { Toast.makeText(it, error.message.toString(), Toast.LENGTH_SHORT).show() }
                        }
                    }
                }
            }
      1 -> {
                // Handle login result
                val result = value as Result<*>
                if(result.isSuccess) {
                    val dataResponse = result.getOrNull() as DataResponse<*>
                    // Success needs both a successful Result and dataResponse.isSuccess(). A
                    // failing body shows its message under the password field.
                    if (dataResponse.isSuccess()) {
                        // Login success
                        EventBus.getDefault().post(LoginEvent())
                        fragment.activity?.finish() // Close login activity
                    } else {
                        // Login failed, show message
                    fragment.binding!!.passwordError.visibility = View.VISIBLE
                        fragment.binding!!.passwordError.text = dataResponse.msg
                }
                }
                result.exceptionOrNull()?.let { error ->
                    when (error) {
                        is IOExceptionEx -> {
                            // Show error message from BaseResponse
                            error.response?.let { baseResponse ->
                            fragment.binding!!.passwordError.visibility=View.VISIBLE
                                fragment.binding!!.passwordError.text = baseResponse.msg
                            }
                        }

                        else -> {
                            // Handle other exceptions
                          fragment.context?.let { Toast.makeText(it, error.message.toString(), Toast.LENGTH_SHORT).show() }
                        }
                    }
                }
           }
      else -> {
        // The cast throws if value is null or not a Boolean. Otherwise value is ignored, and
        // submission restarts without a callback.
        value as Boolean
        fragment.submitEmailLogin(null)
      }
    }
  }
}
