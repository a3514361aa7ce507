/*
 * Holds a header row's label for binding and, once at creation, wires its chat button to a
 * DispatchingClickListener built with 5 and the adapter.
 */
package app.ui.dashboard

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ai.dorravex.app.R
import app.auth.DispatchingClickListener

class HeaderViewHolder(adapter: DashboardAdapter, itemView: View) : RecyclerView.ViewHolder(itemView) {
    val label: TextView = itemView.findViewById(R.id.textView)

    init {
        itemView.findViewById<View>(R.id.chatButton).setOnClickListener(DispatchingClickListener(5, adapter))
    }
}
