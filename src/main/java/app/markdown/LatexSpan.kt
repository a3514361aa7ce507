/*
 * Draws a LaTeX formula drawable inline with text, centred vertically on its line, and reports a
 * width and line metrics that make room for it. Until the drawable has a result, drawing and
 * measuring fall back to the base span and to the measured width of the covered text. Once a
 * result exists, getSize widens the line's ascent and descent when the formula is taller than the
 * font. Draw then tints the formula once with the paint colour, unless a non-zero tint was passed.
 */
package app.markdown

import android.graphics.Canvas
import android.graphics.Paint
import io.noties.markwon.core.MarkwonTheme
import io.noties.markwon.image.AsyncDrawable
import io.noties.markwon.image.AsyncDrawableSpan
import io.noties.markwon.utils.SpanUtils

/**
 * LaTeX 公式 span
 *
 */
class LatexSpan(theme: MarkwonTheme, private val latexDrawable: AsyncDrawable, tint: Int) :
    AsyncDrawableSpan(theme, latexDrawable, 2, false) {
    /**
     * A non-zero tint counts as already tinted, so the paint colour is then never applied; the
     * tint value is not used in any other way.
     */
    private var isTinted = tint != 0
    override fun draw(
        canvas: Canvas, text: CharSequence, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val canvasWidth = SpanUtils.width(canvas, text)
        val fontSize = paint.getTextSize()

        // Runs on every draw, so the drawable always gets the current canvas width and text size.
        latexDrawable.initWithKnownDimensions(canvasWidth, fontSize)

        if (!latexDrawable.hasResult()) {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint)
            return
        }

        // 如果还没被 tint 过，而且绑定了 drawable 的话，tint 一下
        if (!isTinted && latexDrawable.hasResult()) {
            val result = latexDrawable.getResult()
            if (result is ru.noties.jlatexmath.JLatexMathDrawable) {
                // Sets the formula's foreground to the current text colour; this happens once, so
                // later changes to the paint colour are not picked up.
                result.icon().setForeground(ru.noties.jlatexmath.awt.Color(paint.getColor()))
                isTinted = true
            }
        }

        val drawableHeight = latexDrawable.bounds.height()
        paint.getFontMetricsInt().apply {
            val lineHeight = descent - ascent
            val centerY = y + ascent
            // Example: y=100, ascent=-40, descent=10, drawable height 30 gives line top 60 and
            // line height 50, so transY = 60 + (50-30)/2 = 70 and the formula spans 70 to 100.
            val transY: Int = (centerY + (lineHeight - drawableHeight) / 2)

            // Save and restore keep the translation from affecting later drawing, even if draw
            // throws.
            val count = canvas.save()
            try {
                canvas.translate(x, transY.toFloat())
                latexDrawable.draw(canvas)
            } finally {
                canvas.restoreToCount(count)
            }
        }
    }

    override fun getSize(
        paint: Paint, text: CharSequence, start: Int, end: Int,
        fontMetricsInt: Paint.FontMetricsInt?
    ): Int {
        val hasResult = latexDrawable.hasResult()
        if (!hasResult) {
            // Adding 0.5 before truncating rounds the measured width to the nearest pixel.
            return (0.5f + paint.measureText(text, start, end)).toInt()
        }
        val rect = latexDrawable.bounds

        if (fontMetricsInt != null) {
            paint.fontMetricsInt.apply {
                // we also must update drawing top/bottom if exceed
                val fontHeight = descent - ascent
                // The extra height of the formula is split evenly above and below the font.
                // Example: ascent -40, descent 10, bottom 70 gives add = 10, so ascent becomes -50
                // and descent 20; integer division drops an odd pixel.
                if (rect.bottom > fontHeight) {
                    val add = (rect.bottom - fontHeight) / 2
                    fontMetricsInt.ascent = ascent - add
                    fontMetricsInt.descent = descent + add
                } else {
                    fontMetricsInt.ascent = ascent
                    fontMetricsInt.descent = descent
                }
                // Top and bottom are set to match, so the line height follows the widened ascent
                // and descent.
                fontMetricsInt.top = fontMetricsInt.ascent
                fontMetricsInt.bottom = fontMetricsInt.descent
            }
            // The reported width is the drawable's right bound, in both branches.
            return rect.right
        }
        return rect.right
    }

    companion object
}
