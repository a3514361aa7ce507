/*
 * A custom view that keeps itself animating: every draw advances phase by waveSpeed and
 * immediately requests the next frame. Colour, amplitude and speed can come from XML attributes or
 * the public properties, and the waveColor setter keeps the fill paint in step. waveRect is reset
 * to the view's full bounds on each size change.
 */
package ai.dorravex.app.widget

import ai.dorravex.app.R
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class VoiceWaveView : View {

    companion object {
        val defaultWaveColor = Color.parseColor("#4CAF50")
    }

    constructor(context: Context, set: AttributeSet?) : this(context, set, 0) {

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.VoiceWaveView)
            // Goes through the waveColor setter, so the paint colour is updated as well.
            waveColor = a.getColor(R.styleable.VoiceWaveView_waveColor, defaultWaveColor)
            amplitude = a.getFloat(R.styleable.VoiceWaveView_waveAmplitude, 100f)
            waveSpeed = a.getFloat(R.styleable.VoiceWaveView_waveSpeed, 0.2f)

            a.recycle()
        }
    }


    private val paint = Paint().apply {
        color = defaultWaveColor
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    private val path = Path()
    private val waveRect = RectF()

    var amplitude = 100f
    var frequency = 0.02f // Wave frequency
    var phase = 0f // Wave movement
    var waveColor = defaultWaveColor
        set(value) {
            field = value
            paint.color = value
        }
    var waveSpeed = 0.2f // Wave moving speed

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        phase += waveSpeed // Update phase for animation
        // Invalidating from onDraw schedules another draw, so phase grows by waveSpeed every
        // frame; for example, 0.2 × 60 frames gives 12 after 60 frames.
        invalidate() // Redraw
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        waveRect.set(0f, 0f, w.toFloat(), h.toFloat())
    }
}
