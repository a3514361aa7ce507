package scroll

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

/** A smooth scroll that ends with the target item's top at the list's top (ScrollRunnable, [mode] 2). */
class SnapSmoothScroller(context: Context, val mode: Int) : LinearSmoothScroller(context) {
    override fun getVerticalSnapPreference(): Int = SNAP_TO_START
}
