package app.ui.list

import android.util.SparseArray
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A banner page of MediaAdapter; viewCache keeps its views by id once looked up. */
class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val viewCache = SparseArray<View>()
}
