/*
 * Handles clicks on the contact-us screen, with one listener instance per action code. Action 0
 * sends a back press through the activity's dispatcher. Any other value reads the email and
 * message fields from the fragment's binding and posts them through the fragment's view model,
 * whose sendResult then receives the response.
 */
package settings

import ai.dorravex.app.ui.settings.ContactUsFragment
import api.DataResponse
import android.view.View
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.serializer

internal class ContactUsClickListener(private val fragment: ContactUsFragment,
                                      private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when(action) {
            0 -> {
                fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
            }
            else -> {
                fragment.viewModel.apply {
                    // Both fields are read at click time, before the coroutine starts, so the
                    // request carries the text as it was then. The binding must be non-null when
                    // the click arrives.
                    val email = fragment.binding!!.email.text.toString()
                    val content = fragment.binding!!.textView.text.toString()

                    viewModelScope.launch {
                        api.post<DataResponse<String>, ContactUsParams>(
                            contactUsUrl,
                            ContactUsParams(email, content),
                            ContactUsParams.serializer(),
                            DataResponse.serializer(String.serializer())
                        ).also { response ->
                            sendResult.value = response
                        }
                    }
                }
            }
        }
    }
}
