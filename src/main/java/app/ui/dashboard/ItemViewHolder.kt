/*
 * Caches the six text views of one content row so DashboardAdapter can fill them on each bind
 * without repeated lookups, and makes the whole row clickable when the holder is created.
 */
package app.ui.dashboard

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ai.dorravex.app.R
import app.ui.list.ClickDispatcher

class ItemViewHolder(adapter: DashboardAdapter, itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleView: TextView = itemView.findViewById(R.id.titleView)
    val dateView: TextView = itemView.findViewById(R.id.dateView)
    val firstLabelView: TextView = itemView.findViewById(R.id.firstLabel)
    val secondLabelView: TextView = itemView.findViewById(R.id.secondLabel)
    val abstractView: TextView = itemView.findViewById(R.id.documentAbstract)
    val journalView: TextView = itemView.findViewById(R.id.journalName)

    init {
        // Set once here rather than per bind, so a recycled holder keeps one listener; it receives
        // the holder itself, not a position.
        itemView.setOnClickListener(ClickDispatcher(1, this, adapter))
    }
}
