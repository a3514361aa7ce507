/*
 * One-shot layout listener that gives the RecyclerView bottom padding sized to the title view. It
 * removes itself first, so the relayout caused by setPadding does not run it again. The padding is
 * the title height plus its bottom margin plus a dimension resource, for example 120 + 16 + 24 =
 * 160 px. Turning clipToPadding off lets rows scroll under that area.
 */
package app.ui.home

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class RecyclerPaddingListener(private val titleView: TextView, private val fragment: ChatShareDialog, private val recyclerView: RecyclerView) : View.OnLayoutChangeListener {
    override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        view.removeOnLayoutChangeListener(this)
        val layoutParams = titleView.getLayoutParams() as FrameLayout.LayoutParams
        val dimensionPixelSize = fragment.resources.getDimensionPixelSize(2131165364)
        val recyclerView = recyclerView
        recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop(), recyclerView.getPaddingRight(), titleView.height + layoutParams.bottomMargin + dimensionPixelSize)
        recyclerView.setClipToPadding(false)
    }
}
