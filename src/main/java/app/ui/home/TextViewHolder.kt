/*
 * Caches a text row's title, avatar, root, progress bar and action views for RecyclerView binding,
 * each looked up once at construction; a layout missing any id makes construction throw.
 */
package app.ui.home

import ai.dorravex.app.R

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleView: TextView = itemView.findViewById(R.id.title1)
    val iconView: ImageView = itemView.findViewById(R.id.user_avatar)
    val rootView: View = itemView.findViewById(R.id.root)
    val progressBar: ProgressBar = itemView.findViewById(R.id.load)
    val actionView: ImageView = itemView.findViewById(R.id.deep_explain)
}
