/*
 * Draws a dashed horizontal line through the vertical centre of the view, with a 1 dp stroke and 4
 * dp dashes separated by 4 dp gaps, in one fixed color. The height is always 4 dp, while the width
 * follows the parent's measure spec. One Path is reused and rebuilt on every draw.
 */
package ai.dorravex.app.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

class DashedLineView @JvmOverloads
constructor(context: Context, attrs: AttributeSet?) : View(context, attrs) {
  private val paint: Paint =
      Paint().apply {
        color = Color.parseColor("#EFEFF0")
        style = Paint.Style.STROKE
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1f,resources.displayMetrics)
        // The array holds dash length then gap length; phase 0 starts the pattern with a dash at x
        // = 0.
        pathEffect = DashPathEffect(
                floatArrayOf(
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,4f,resources.displayMetrics)
                    ,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,4f,resources.displayMetrics)
                ),
                0f)
      }
  private val path = Path()

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    val y = height / 2f
    // Reset so the reused path holds only this frame's segment and won't collect lines from
    // earlier draws.
    path.reset()
    path.moveTo(0f, y)
    path.lineTo(width.toFloat(), y)
    canvas.drawPath(path, paint)
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // heightMeasureSpec is ignored; for example, at density 2 the view is always 8 px tall.
    val defaultHeight = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 4f, resources.displayMetrics
    ).toInt()
    setMeasuredDimension(
        View.getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
        defaultHeight
    )
  }
}
