/*
 * Shows a small popup menu centred under the anchor text view when the view is long-pressed, with
 * a copy button wired to the question's content. The popup is measured before it is shown so that
 * its width can drive the horizontal offset. The copy button's ActionClickListener gets the
 * anchor, the text and the popup window itself.
 */
package app.ui.home

import ai.dorravex.app.R

import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import app.dialog.ActionClickListener

class AnchorPopupLongClickListener(
    adapterClaimed: AIListAdapter,
    private val anchor: TextView,
    item: QuestionItem,
) : View.OnLongClickListener {

    /**
     * The constructor only accepts a QuestionItem, so the cast back in onLongClick cannot fail.
     */
    private val item: ListItem = item

    override fun onLongClick(v: View): Boolean {
        val textToCopy = (item as QuestionItem).content

        // Inflate the popup menu layout
        val popupView = LayoutInflater.from(anchor.context)
            .inflate(R.layout.popup_question_menu, null)

        val popupWindow = PopupWindow(
            popupView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true // focusable
        )
        // A transparent background plus outside-touchable, on a focusable popup, lets a tap
        // outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(ColorDrawable(0))
        popupWindow.isOutsideTouchable = true

        // Set up copy button click
        popupView.findViewById<View>(R.id.copy_button).apply {
            setOnClickListener(ActionClickListener(anchor, textToCopy, popupWindow, 2))
        }

        // Measuring with UNSPECIFIED gives the popup's natural size before it is on screen;
        // without this measuredWidth is still 0.
        popupView.measure(
            View.MeasureSpec.UNSPECIFIED,
            View.MeasureSpec.UNSPECIFIED
        )
        // For example, an anchor 300 px wide and a popup 120 px wide give xOffset 90; a popup
        // wider than the anchor gives a negative offset, so it extends equally past both edges.
        val popupWidth = popupView.measuredWidth

        anchor.getLocationOnScreen(IntArray(2))

        // Calculate horizontal offset to center the popup on the anchor
        val xOffset = (anchor.width - popupWidth) / 2

        // Show below the anchor
        popupWindow.showAsDropDown(anchor, xOffset, 0, 0)

        // Returning true consumes the long-press, so no ordinary click follows it.
        return true
    }
}
