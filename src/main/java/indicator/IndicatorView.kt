/*
 * Custom view that draws a slider indicator for a ViewPager2 through a TypedWrapper built from
 * mIndicatorOptions. onDataChanged must run before measuring, drawing or setIndicatorOptions,
 * because it creates the lateinit drawer that those methods read. It also syncs slideCount with
 * the pager adapter and requests relayout and redraw. onMeasure then sizes the view from the
 * slider widths, gap and count, and swaps the two dimensions when orientation is 1.
 */
package indicator

import android.content.Context
import android.graphics.Canvas
import base.BaseIndicatorView
import drawing.IndicatorDrawer
import option.IndicatorOptions
import ui.wrapper.TypedWrapper

class IndicatorView(context: Context) : BaseIndicatorView(context) {
    lateinit var drawer: TypedWrapper

    /**
     * Replaces drawer on every call; slideCount stays unchanged when there is no pager or the
     * pager has no adapter.
     */
    override fun onDataChanged() {
        drawer = TypedWrapper(mIndicatorOptions)
        if (null != mViewPager2) {
            mViewPager2!!.c.b.remove(pageListener)
            mViewPager2?.c?.b?.add(pageListener)
            if (mViewPager2?.adapter != null) {
                mIndicatorOptions.slideCount = mViewPager2!!.adapter!!.itemCount
            }
        }
        requestLayout()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // orientation 1 turns the indicator by 90 degrees, 3 by 180 degrees
        if (mIndicatorOptions.orientation == 1) {
            canvas.rotate(90f, width / 2f, width / 2f)
        } else if (mIndicatorOptions.orientation == 3) {
            canvas.rotate(180f, width / 2f, height / 2f)
        }
        drawer.draw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    /**
     * Example: 4 slides, normal width 8, checked width 16 and gap 6 give min 8 and max 16, and the
     * 3 gaps give 3*8 + 6*3 + 16 = 58, plus 6 is 64 along the main axis.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val indicatorDrawer = drawer.value as IndicatorDrawer
        val measuredDimension = indicatorDrawer.measureResult
        val options = indicatorDrawer.indicatorOptions
        indicatorDrawer.maxWidth = options.normalSliderWidth.coerceAtLeast(options.checkedSliderWidth)
        indicatorDrawer.minWidth = options.normalSliderWidth.coerceAtMost(options.checkedSliderWidth)
        if (options.orientation == 1) {
            val indicatorHeight = indicatorDrawer.getHeight()
            val gapCount = (indicatorDrawer.indicatorOptions.slideCount - 1).toFloat()
            // all sliders and the gaps between them, plus a small margin
            val length = (gapCount * indicatorDrawer.minWidth
                    + (indicatorDrawer.indicatorOptions.sliderGap * gapCount + indicatorDrawer.maxWidth)).toInt() + 6
            // Here the drawer height becomes the measured width and the length becomes the
            // measured height, the reverse of the other branch.
            measuredDimension.a = indicatorHeight
            measuredDimension.b = length
        } else {
            val gapCount = (indicatorDrawer.indicatorOptions.slideCount - 1).toFloat()
            // all sliders and the gaps between them, plus a small margin
            val length = (gapCount * indicatorDrawer.minWidth
                    + (indicatorDrawer.indicatorOptions.sliderGap * gapCount + indicatorDrawer.maxWidth)).toInt() + 6
            val indicatorHeight = indicatorDrawer.getHeight()
            measuredDimension.a = length
            measuredDimension.b = indicatorHeight
        }
        setMeasuredDimension(measuredDimension.a, measuredDimension.b)
    }

    override fun setIndicatorOptions(options: IndicatorOptions) {
        super.setIndicatorOptions(options)
        drawer.initIndicator(options)
    }

    /**
     * Only stores the value; nothing is remeasured or redrawn until the next layout or draw pass.
     */
    fun setOrientation(orientation: Int) {
        mIndicatorOptions.orientation = orientation
    }
}
