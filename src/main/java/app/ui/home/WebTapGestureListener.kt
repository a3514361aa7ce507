/*
 * Turns single taps on a WebView into clicks on the enclosing layout. Taps on links or image links
 * return false, so the WebView keeps handling them itself.
 */
package app.ui.home

import android.view.GestureDetector
import android.view.MotionEvent
import android.webkit.WebView
import androidx.constraintlayout.widget.ConstraintLayout

internal class WebTapGestureListener(
    private val webView: WebView,
    private val layout: ConstraintLayout
) : GestureDetector.SimpleOnGestureListener() {

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        val hitType = webView.hitTestResult.type
        if (hitType == WebView.HitTestResult.SRC_ANCHOR_TYPE || hitType == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            return false
        }

        layout.performClick()
        return true
    }
}
