package ai.dorravex.app

import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * Hides the keyboard and clears the focus of an EditText after a tap outside it.
 */
class HideKeyboardTask(private val view: EditText) : Runnable {

    override fun run() {
        view.context.getSystemService(InputMethodManager::class.java).hideSoftInputFromWindow(view.windowToken, 0)
        view.clearFocus()
    }
}
