/*
 * Caches an image row's views for RecyclerView binding, each looked up once at construction; every
 * id must exist in the inflated layout, or the non-null fields throw.
 */
package app.ui.home

import ai.dorravex.app.R

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView

class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val imageView: ImageView = itemView.findViewById(R.id.base)
    val iconView: ImageView = itemView.findViewById(R.id.user_avatar)
    val rootView: View = itemView.findViewById(R.id.root)
    val progressBar: ProgressBar = itemView.findViewById(R.id.load)
    val actionView: ImageView = itemView.findViewById(R.id.deep_explain)
}
