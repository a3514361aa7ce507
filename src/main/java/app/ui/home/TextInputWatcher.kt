/*
 * On every edit, copies the current text into owner.suggestText and then calls
 * AIListAdapter.updateSubmitState for that item and textView, so the submit state follows the
 * typed text. A null sequence is stored as an empty string, and the other two callbacks do
 * nothing.
 */
package app.ui.home

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

class TextInputWatcher(private val owner: ServiceFeedbackItem, private val textView: TextView) :
    TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val currentText = s?.toString() ?: ""
        owner.suggestText=currentText
        AIListAdapter.updateSubmitState(owner, textView)
    }

    override fun afterTextChanged(s: Editable?) {}
}
