/*
 * Sets the vertical spacing of RecyclerView items by view type, using sizes read once from
 * dimension resources at construction. Items of type 0 get firstItemSpacing above adapter position
 * 0 and itemSpacing above every later position. All other types get no vertical offset, and
 * nothing is drawn.
 */
package app.ui.decor

import ai.dorravex.app.R

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class ListSpacingDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val sectionSpacing: Int
    private val itemSpacing: Int
    private val firstItemSpacing: Int

    init {
        sectionSpacing = context.resources.getDimensionPixelSize(R.dimen.space_20)
        itemSpacing = context.resources.getDimensionPixelSize(R.dimen.space_10)
        firstItemSpacing = context.resources.getDimensionPixelSize(R.dimen.space_16)
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // The base call clears outRect to zero, so the early returns below leave the view with no
        // offset.
        super.getItemOffsets(outRect, view, parent, state)
        
        val holder = parent.getChildViewHolder(view)
        // NO_POSITION (-1) is returned for a view that is being removed or is not yet bound to the
        // adapter.
        val position = holder?.absoluteAdapterPosition ?: -1
        
        if (position == -1) return
        
        val adapter = parent.adapter ?: return
        val itemViewType = adapter.getItemViewType(position)
        
        when (itemViewType) {
            0 -> {
                // For example, the type-0 item at position 0 gets firstItemSpacing, and one at
                // position 3 gets itemSpacing.
                outRect.top = if (position == 0) firstItemSpacing else itemSpacing 
                outRect.bottom = 0
            }
            1 -> {
                outRect.top = 0
                outRect.bottom = 0
            }
            else -> {
                outRect.top = 0
                outRect.bottom = 0
            }
        }
    }
    
    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // No drawing
    }
}
