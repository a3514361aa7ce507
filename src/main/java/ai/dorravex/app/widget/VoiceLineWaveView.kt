/*
 * Draws one rounded bar for each value in amplitudes, laid out left to right and centred on the
 * view's vertical midline. Each value is clamped to [0, 1] and maps linearly onto a full bar
 * height between minHeight and maxHeight. The style properties call invalidate in their setters.
 * amplitudes has no setter logic, so assigning it does not repaint until invalidate is called.
 * Bars narrow below lineWidth when the view is too narrow for them all plus their spacing.
 */
package ai.dorravex.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import ai.dorravex.app.R
import kotlin.math.max
import kotlin.math.min

/**
 * Simple custom view that draws a row of rounded vertical bars for voice wave visualization.
 */
class VoiceLineWaveView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    /**
     * FILL is used because each bar is drawn as a filled rounded rectangle rather than a stroked
     * line.
     */
    private val paint: Paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        color = DEFAULT_LINE_COLOR
    }

    private val linePath = Path()
    private val rect = RectF()
    /**
     * While null, onDraw returns before drawing anything.
     */
    var amplitudes: FloatArray? = null

    var lineColor: Int = DEFAULT_LINE_COLOR
        set(value) {
            field = value
            paint.color = value
            invalidate()
        }

    var lineWidth: Float = dpToPx(2f)
        set(value) {
            field = value
            invalidate()
        }
    var lineSpacing: Float = dpToPx(4f)
        set(value) {
            field = value
            invalidate()
        }
    var minHeight: Float = dpToPx(9f)
        set(value) {
            field = value
            invalidate()
        }
    var maxHeight: Float = dpToPx(19f)
        set(value) {
            field = value
            invalidate()
        }

    init {
        attrs?.let {
            val ta = context.obtainStyledAttributes(it, R.styleable.VoiceLineWaveView, 0, 0)
            try {
                // These assignments go through the setters, so paint.color is updated here as
                // well.
                lineColor =
                    ta.getColor(R.styleable.VoiceLineWaveView_voiceLineColor, DEFAULT_LINE_COLOR)
                lineWidth = ta.getDimension(R.styleable.VoiceLineWaveView_voiceLineWidth, lineWidth)
                lineSpacing = ta.getDimension(R.styleable.VoiceLineWaveView_voiceLineSpacing, lineSpacing)
                minHeight = ta.getDimension(R.styleable.VoiceLineWaveView_voiceLineMinHeight, minHeight)
                maxHeight = ta.getDimension(R.styleable.VoiceLineWaveView_voiceLineMaxHeight, maxHeight)
            } finally {
                ta.recycle()
            }
        }

        // Set after the attributes are read; it rounds path corners by 1 dp on top of the
        // round-rect radius used in onDraw.
        paint.pathEffect = CornerPathEffect(dpToPx(1f))
    }

    fun dpToPx(dp: Float): Float {
        return dp * resources.displayMetrics.density
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val amps = amplitudes ?: return

        val midY = height / 2f
        // Example: width 76 px, 10 bars, spacing 8 px gives 76 - 72 = 4 px available, so each bar
        // is min(lineWidth, 0.4) px wide. An empty array draws nothing because the loop below
        // never runs.
        val availableWidth = width.toFloat() - lineSpacing * (amps.size - 1)
        val effectiveLineWidth = min(lineWidth, availableWidth / amps.size)
        paint.strokeWidth = effectiveLineWidth
        var currentX = 0f

        amps.forEach { amp ->
            val validAmp = max(0f, min(1f, amp))
            // This is the half-height. With minHeight 9 and maxHeight 19, an amplitude of 0.5
            // gives (9 + 5) / 2 = 7, so the bar spans midY ± 7, which is 14 px in total.
            val lineHeight = (minHeight + (maxHeight - minHeight) * validAmp) / 2

            rect.set(currentX, midY - lineHeight, currentX + effectiveLineWidth, midY + lineHeight)
            
            linePath.reset()
            linePath.addRoundRect(rect, dpToPx(1f), dpToPx(1f), Path.Direction.CW)
            canvas.drawPath(linePath, paint)

            // Advances the x position by one bar plus one gap. Bars extend past the right edge
            // only when the spacing alone exceeds the width.
            currentX += lineSpacing + effectiveLineWidth
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The defaults are 38 × 19 dp. UNSPECIFIED keeps them, AT_MOST caps them at the given
        // size, and EXACTLY replaces them.
        var desiredWidth = dpToPx(38f).toInt()
        var desiredHeight = dpToPx(19f).toInt()

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        if (widthMode == MeasureSpec.AT_MOST) {
            desiredWidth = min(desiredWidth, widthSize)
        } else if (widthMode == MeasureSpec.EXACTLY) {
            desiredWidth = widthSize
        }

        if (heightMode == MeasureSpec.AT_MOST) {
            desiredHeight = min(desiredHeight, heightSize)
        } else if (heightMode == MeasureSpec.EXACTLY) {
            desiredHeight = heightSize
        }

        setMeasuredDimension(desiredWidth, desiredHeight)
    }

    companion object {
        private val DEFAULT_LINE_COLOR = Color.parseColor("#4CAF50")
    }
}
