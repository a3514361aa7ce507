/*
 * Decides for each touch on a SubsamplingScaleImageView whether the parent may intercept the
 * gesture. A zoomed image pans within itself, and the parent gets horizontal drags when the image
 * is at minimum scale or pushed against a side edge. The view's tag carries the last x position
 * between events: it is set on ACTION_DOWN and updated on every move. The listener returns false,
 * so the image view still handles each event.
 */
package app.ui.home

import android.annotation.SuppressLint
import android.graphics.PointF
import android.view.MotionEvent
import android.view.View
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView

class ImageZoomTouchListener : View.OnTouchListener {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // The cast throws ClassCastException if the listener is attached to any other view type.
        val imageView = v as SubsamplingScaleImageView

        if (event.pointerCount > 1) {
            // Multi-finger touch: keep the gesture away from the parent
            imageView.parent.requestDisallowInterceptTouchEvent(true)
        } else {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // On first touch, disallow parent touch intercept
                    imageView.parent.requestDisallowInterceptTouchEvent(true)
                }

                MotionEvent.ACTION_MOVE -> {
                    val newX = event.x
                    // With no Float tag stored yet, the delta for this move is zero.
                    var lastX = v.tag as? Float
                    if (lastX == null) {
                        lastX = newX
                    }
                    val deltaX = newX - lastX
                    v.tag = newX

                    val scale: Float = v.getScale()
                    val minScale: Float = v.getMinScale()
                    if (scale <= minScale) {
                        // Not zoomed in: let the parent handle the gesture
                        imageView.parent.requestDisallowInterceptTouchEvent(false)
                    } else {
                        val center: PointF? = imageView.getCenter()
                        if (center != null) {
                            val sWidth: Int = v.sWidth
                            // Half the visible width in source pixels. Example: a 1080-pixel-wide
                            // view at scale 2 shows 270 source pixels on each side of the center.
                            val curWidth: Float = v.width / (2 * scale)
                            // Both edge tests allow 5 source pixels of slack; a rightward drag at
                            // the left edge, or a leftward one at the right edge, hands the
                            // gesture to the parent.
                            val fiveLimit = center.x + curWidth >= sWidth - 5
                            val zeroLimit = center.x - curWidth <= 5
                            if (zeroLimit && deltaX > 0) {
                                // We are at the leftmost boundary
                                imageView.parent.requestDisallowInterceptTouchEvent(false)
                            } else if (fiveLimit && deltaX < 0) {
                                // We are at the rightmost boundary
                                imageView.parent.requestDisallowInterceptTouchEvent(false)
                            } else {
                                imageView.parent.requestDisallowInterceptTouchEvent(true)
                            }
                        }
                    }
                }

                MotionEvent.ACTION_UP -> {
                    imageView.parent.requestDisallowInterceptTouchEvent(false)
                }

                MotionEvent.ACTION_CANCEL -> {
                    imageView.parent.requestDisallowInterceptTouchEvent(false)
                }
            }
            if (event.action == MotionEvent.ACTION_DOWN) {
                v.tag = event.x
            }
        }
        return false
    }
}
