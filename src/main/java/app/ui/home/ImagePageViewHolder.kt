/*
 * Looks up a page item's zoomable image view and progress bar once, so binding code can reuse
 * them.
 */
package app.ui.home

import ai.dorravex.app.R

import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.RecyclerView
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView

class ImagePageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val image: SubsamplingScaleImageView = itemView.findViewById(R.id.image)
    val progress: ProgressBar = itemView.findViewById(R.id.progress)
}
