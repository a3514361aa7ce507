/*
 * Debounces email-format checks. Each edit computes the verdict at once, cancels the previous
 * edit's pending report through the shared holder and schedules a new one, so only the last edit
 * in a burst reaches validation. Valid text is reported after 1500 ms, invalid text after 500 ms.
 */
package app.helpers

import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import kotlin.jvm.internal.Ref

class DebouncedTextWatcher(
    private val pendingRunnable: Ref.ObjectRef<Runnable?>,
    private val handler: Handler,
    private val validation: (isValid: Boolean) -> Unit
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) {
        val text = s?.toString() ?: ""
        val isValid = AppUtils.isValidEmail(text)
        pendingRunnable.element?.let {
            handler.removeCallbacks(it)
        }
        val validationRunnable = Runnable { validation(isValid) }
        pendingRunnable.element = validationRunnable
        val delayMs = if (isValid) 1500L else 500L
        handler.postDelayed(validationRunnable, delayMs)
    }
}
