/*
 * Reserves a transparent strip that is as tall as the status bar. On attach it requests window
 * insets, which are delivered to StatusBarInsetsListener, the listener installed with this view.
 * statusBarHeight is public and writable. If it is still 0 when the view is measured, a fallback
 * height is computed and stored. The width always follows the parent's spec.
 */
package ai.dorravex.app.widget

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import app.ui.decor.StatusBarInsetsListener

/**
 * A view that represents the status bar space.
 * It fetches its height from window insets (if available) or system resources.
 */
class StatusBarHeightView
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

  var statusBarHeight: Int = 0

  init {
    setBackgroundColor(android.graphics.Color.TRANSPARENT)
    setOnApplyWindowInsetsListener(StatusBarInsetsListener(this))
  }

  private fun getDefaultStatusBarHeight(): Int {
    // On API 30 and above this returns a fixed 24 dp in pixels; for example, density 3 gives 72.
    // Below API 30 it looks up the platform status_bar_height dimension.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      // Approx 24dp converted to px
      (24 * context.resources.displayMetrics.density).toInt()
    } else {
      val resourceId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
      // getIdentifier returns 0 when the resource is not found, and then the height falls back to
      // 0.
      if (resourceId > 0) {
        resources.getDimensionPixelSize(resourceId)
      } else 0
    }
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    requestApplyInsets()
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val width = MeasureSpec.getSize(widthMeasureSpec)
    val height = statusBarHeight

    // The fallback is stored in the field, so later measures reuse it unless statusBarHeight is
    // assigned again.
    if (height == 0) {
        statusBarHeight = getDefaultStatusBarHeight()
    }

    // The height spec is ignored; the measured height is whatever statusBarHeight holds.
    setMeasuredDimension(width, statusBarHeight)
  }

  companion object {
    private const val DEFAULT_HEIGHT = 0
  }
}
