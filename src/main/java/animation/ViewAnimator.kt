/*
 * fadeIn restarts from alpha 0 even on an already visible view, then calls onEnd through
 * withEndAction.
 */
package animation

import android.view.View

/** Small view animations. */
object ViewAnimator {
    fun fadeIn(view: View, duration: Long, onEnd: () -> Unit) {
        view.alpha = 0f
        view.visibility = View.VISIBLE
        view.animate().alpha(1f).setDuration(duration).withEndAction { onEnd() }.start()
    }
}
