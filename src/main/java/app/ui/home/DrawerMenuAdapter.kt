/*
 * Feeds a RecyclerView from one mixed list of section headers (view type 0) and chat entries (view
 * type 1), each with its own layout. Chat rows show the last content, an optional patient label, a
 * completion icon and selected styling. Taps go through ClickDispatcher and long-presses through
 * ItemLongClickListener, and both receive the adapter through the holder's owner. Callers edit
 * items directly and must notify the adapter themselves; setItemSelected is the only method here
 * that notifies.
 */
package app.ui.home

import ai.dorravex.app.R

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.list.ClickDispatcher
import ai.dorravex.app.utils.AppLogger

class DrawerMenuAdapter(
    val onItemClick: (DrawerMenuItem) -> Unit,
    val onItemDelClick: (DrawerMenuItem) -> Unit,
    val onEmpty: () -> Unit
) : RecyclerView.Adapter<ItemViewHolder>() {

    /**
     * Public and mutable: changes made through it are not announced to the RecyclerView by this
     * class.
     */
    val items = mutableListOf<DrawerMenuItem>()

    /**
     * Positions past the end and header rows are ignored; a null selection is later bound the same
     * as false.
     */
    fun setItemSelected(position: Int, selected: Boolean?) {
        if (items.size > position) {
            val item = items[position]
            if (item is ChatItem) {
                item.selected = selected
                notifyItemChanged(position)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        // The when has no else branch, so it must cover every DrawerMenuItem subtype; a new
        // subtype has to be given a view type here.
        return when (items[position]) {
            is ChatHeader -> 0
            is ChatItem -> 1
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // Any view type other than 0 gets the chat layout.
        val layout = if (viewType == 0) R.layout.item_user_chat_record_header else R.layout.item_user_chat_record_label
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return ItemViewHolder(this, view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        val adapter = holder.owner
        if (item is ChatHeader) {
            val textView = holder.itemView.findViewById<TextView>(R.id.user_history_header)
            // A title other than these three keys leaves the TextView unchanged, so it keeps
            // whatever text the recycled view held.
            when (item.title) {
                "today" -> textView.text = holder.itemView.context.getString(R.string.today)
                "week" -> textView.text = holder.itemView.context.getString(R.string.this_week)
                "earlier" -> textView.text = holder.itemView.context.getString(R.string.earlier)
            }
        } else if (item is ChatItem) {
            val labelTextView = holder.itemView.findViewById<TextView>(R.id.user_history_label)
            val patientGroup = holder.itemView.findViewById<View>(R.id.patient_group)
            val patientTextView = holder.itemView.findViewById<TextView>(R.id.patient_name)
            val completeIcon = holder.itemView.findViewById<View>(R.id.chat_complete)

            val pi = item.patientId
            val pn = item.patientName
            labelTextView.text = item.lastContent
            // Only an agent value of exactly 4 shows the completion icon.
            completeIcon.visibility = if (item.agent == 4) View.VISIBLE else View.GONE

            // The patient row appears when either the id or the name is present; with an id but no
            // name, a fixed placeholder label is shown.
            if (!pi.isNullOrEmpty() || !pn.isNullOrEmpty()) {
                patientGroup.visibility = View.VISIBLE
                patientTextView.text = if (pn.isNullOrEmpty()) "未命名" else pn
            } else {
                patientGroup.visibility = View.GONE
            }

            val context = holder.itemView.context
            // Both null and false count as not selected.
            val selected = item.selected == true

            // Colour, typeface and background are set in both branches so a recycled row never
            // keeps the selected look of its previous item.
            labelTextView.setTextColor(
                if (selected) context.getColor(R.color.selectedChat)
                else context.getColor(R.color.text)
            )
            labelTextView.typeface = if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            holder.itemView.background = if (selected) context.getDrawable(R.drawable.drawer_item_background) else null

            holder.itemView.setOnClickListener(ClickDispatcher(4, adapter, item))
            // Rows with a patient id get no long-press handler; setting null explicitly clears a
            // listener left by a previous binding of this holder.
            if (!pi.isNullOrEmpty()) {
                holder.itemView.setOnLongClickListener(null)
            } else {
                holder.itemView.setOnLongClickListener(ItemLongClickListener(adapter, holder, item))
            }
        }
    }

    /**
     * Logs the action and the value joined by a single space.
     */
    fun micLog(action: String, value: String) = AppLogger.debug(this, "$action $value")

    override fun onViewRecycled(holder: ItemViewHolder) {
        super.onViewRecycled(holder)
    }

    companion object
}
