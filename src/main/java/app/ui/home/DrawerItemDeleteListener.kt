/*
 * On a tap, deletes one chat item from the adapter's list, drops its group header once that group
 * has no items left, then reports an empty list, refreshes and closes the popup.
 */
package app.ui.home

import android.view.View
import android.widget.PopupWindow

internal class DrawerItemDeleteListener(
    val adapter: DrawerMenuAdapter,
    val item: DrawerMenuItem,
    val position: Int,
    val popup: PopupWindow
) : View.OnClickListener {

    override fun onClick(v: View) {
        adapter.onItemDelClick(item)
        adapter.micLog("deleteItem", position.toString())

        val items = adapter.items
        items.removeAt(position)
        val group = (item as ChatItem).group

        // Searched after the removal, so the deleted item itself never counts as a remaining
        // member of its group.
        val indexOfLast = items.indexOfLast {
            it is ChatItem && group == it.group
        }

        // No item of this group is left, so the group's header goes too
        if (indexOfLast == -1) {
            items.removeAt(position - 1)
        }
        if (items.isEmpty()) {
            adapter.onEmpty.invoke()
        }
        adapter.notifyDataSetChanged()

        popup.dismiss()
    }
}
