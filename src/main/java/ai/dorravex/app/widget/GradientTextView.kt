/*
 * Paints text with a vertical linear gradient running from startColor at the bottom to endColor at
 * the top. Both colors come from the GradientTextView styleable attributes, and each falls back to
 * a built-in default. The shader is built again in onSizeChanged because its end points depend on
 * the view's height, and the shader is set on the paint used to draw the text.
 */
package ai.dorravex.app.widget

import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import ai.dorravex.app.R

class GradientTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs, 0) {
    private var startColor: Int = Color.parseColor("#00274D")
    private var endColor: Int = Color.parseColor("#00488E")

    init {
        if (attrs != null) {
            val typedArray = context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.GradientTextView, 0, 0
            )
            startColor = typedArray.getColor(
                R.styleable.GradientTextView_gradientStartColor,
                startColor
            )
            endColor = typedArray.getColor(
                R.styleable.GradientTextView_gradientEndColor,
                endColor
            )
            // Recycling returns the typed array to the system pool; the colors have already been
            // copied into the fields.
            typedArray.recycle()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A zero width or height can happen during layout; in that case the shader is left unset.
        if (w > 0 && h > 0) {
            // Runs from (0, h) to (0, 0). For h = 100, y = 100 gets startColor, y = 0 gets
            // endColor, and CLAMP keeps the edge colors beyond those points.
            val gradient = LinearGradient(
                0f, h.toFloat(),
                0f, 0f,
                intArrayOf(startColor, endColor),
                null,
                Shader.TileMode.CLAMP
            )
            paint.shader = gradient
        }
    }
}
