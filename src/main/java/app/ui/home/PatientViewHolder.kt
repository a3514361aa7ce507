/*
 * Holds one patient row's title, subtitle and status icon, looked up once per view. It keeps the
 * adapter so binding can read the current selection, and row clicks go through a ClickDispatcher.
 */
package app.ui.home

import ai.dorravex.app.R

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.list.ClickDispatcher

class PatientViewHolder(
    val adapter: PatientListAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    val titleTextView: TextView = itemView.findViewById(R.id.data_title)
    val subtitleTextView: TextView = itemView.findViewById(R.id.data_subtitle)
    val statusIcon: ImageView = itemView.findViewById(R.id.status_icon)

    init {
        // The listener is set once when the holder is made, and recycled rows keep it.
        itemView.setOnClickListener(ClickDispatcher(8, this, adapter))
    }
}
