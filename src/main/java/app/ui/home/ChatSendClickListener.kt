/*
 * On send, this listener copies the edit text into selected.suggestText, with a null Editable
 * becoming an empty string, and looks up the chosen feeling's description, which is empty when
 * selectedFeelIndex is out of range. For example, with 3 feelings an index of -1 or 3 gives "".
 * Both strings and a ResultToastCallback go to adapter2.scrollJob. The item is then marked
 * submitted and its row redrawn, even when scrollJob is null.
 */
package app.ui.home

import android.text.Editable
import android.view.View
import android.widget.EditText

class ChatSendClickListener(private val selected: ServiceFeedbackItem, private val editText: EditText, private val adapter: ServiceFeedbackData, private val adapter2: AIListAdapter, private val position: Int, private val holder: StatusViewHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        val editable: Editable? = editText.text
        val obj: String = if (editable == null) {
            ""
        } else {
            editable.toString()
        }
        selected.suggestText = obj
        val feelings = adapter.feelings.size
        val selectedFeelIndex = selected.selectedFeelIndex
        val desc = if (selectedFeelIndex < 0 || selectedFeelIndex >= feelings) {
            ""
        } else {
            adapter.feelings.get(selectedFeelIndex).desc
        }
        val suggestText = selected.suggestText
        adapter2.scrollJob?.invoke(desc, suggestText, ResultToastCallback(holder, selected, adapter2, position))
        selected.submitted = true
        adapter2.notifyItemChanged(position)
    }
}
