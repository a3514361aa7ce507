package app.markdown

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

/** Kind 1: hands a view's touches to its gesture detector. */
class GestureTouchListener(private val kind: Int, private val detector: GestureDetector) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean = detector.onTouchEvent(event)
}
