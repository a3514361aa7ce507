/*
 * Draws text in a heavier weight by stroking each glyph's outline on top of the normal fill, with
 * the stroke width taken from mt_strokeWidth (0.8 if unset) and letter spacing fixed at 0.02 em.
 */
package ai.dorravex.app.widget

import ai.dorravex.app.R
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class MediumTextView : AppCompatTextView {

    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.MediumTextView, defStyleAttr, 0)
        // Runs after the property initializer, so the styled value replaces the 0.8f default
        // rather than being overwritten by it.
        strokeWidth = a.getFloat(R.styleable.MediumTextView_mt_strokeWidth, 0.8f)
        a.recycle()
        setLetterSpacing(0.02f)
    }

    private var strokeWidth = 0.8f


    override fun onDraw(canvas: Canvas) {
        // Stroke the glyphs as well as filling them to get a slightly heavier weight
        val paint = this.getPaint()
        paint.setStrokeWidth(strokeWidth)
        paint.setStyle(Paint.Style.FILL_AND_STROKE)
        super.onDraw(canvas)
    }
}
