/*
 * Opens a delete popup beside a long-pressed drawer item. It marks that position selected in the
 * adapter, then inflates a focusable popup. The item, the captured position and the popup go to
 * the delete button's listener, and the same position goes to the popup's dismiss listener.
 */
package app.ui.home

import ai.dorravex.app.R

import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow

class ItemLongClickListener(
    val self: DrawerMenuAdapter,
    val holder: ItemViewHolder,
    item: ChatItem
) : View.OnLongClickListener {

    val item: DrawerMenuItem = item

    override fun onLongClick(view: View?): Boolean {
        val pos = holder.getLayoutPosition()
        self.setItemSelected(pos, true)
        val itemView = holder.itemView
        // The position is read once more and kept, so both listeners use the position from the
        // moment of the press.
        val capturedPos = holder.getLayoutPosition()
        val inflater = LayoutInflater.from(itemView.context)
        val popupView = inflater.inflate(R.layout.pop_recent_item, null)
        val width = itemView.resources.getDimensionPixelSize(R.dimen.recent_popup_width)
        val height = itemView.resources.getDimensionPixelSize(R.dimen.recent_popup_height)
        // The final true makes the popup focusable so it receives input first; together with
        // outside-touchable, a tap outside closes it.
        val popupWindow = PopupWindow(popupView, width, height, true)
        popupWindow.setBackgroundDrawable(ColorDrawable(0))
        popupWindow.setOutsideTouchable(true)
        val deleteBtn = popupView.findViewById<View>(R.id.btn_delete)
        deleteBtn.setOnClickListener(DrawerItemDeleteListener(self, item, capturedPos, popupWindow))
        popupWindow.setOnDismissListener(PopupDismissListener(self, capturedPos))
        // shift the popup up by half its height
        val yOffset = -itemView.resources.getDimensionPixelSize(R.dimen.recent_popup_height) / 2
        val xOffset = itemView.resources.getDimensionPixelSize(R.dimen.recent_item_nodes)
        popupWindow.showAsDropDown(itemView, xOffset, yOffset, Gravity.CENTER)
        // Returning true consumes the long press.
        return true
    }
}
