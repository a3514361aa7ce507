/*
 * Base activity that pins font scale and screen density in every configuration, recreates itself
 * when night mode or locale differ from what it started with, and can hide the keyboard after taps
 * outside a focused EditText. attachBaseContext and onConfigurationChanged rewrite the
 * configuration the same way. onCreate records the starting night mode and locale, and
 * onConfigurationChanged compares against them. Touch handling walks the content view tree to find
 * the tapped view before the event is dispatched normally.
 */
package app.auth

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.EditText
import ai.dorravex.app.HideKeyboardTask
import ai.dorravex.app.InsetsListener
import app.ui2.HostActivity
import androidx.core.view.ViewCompat
import java.util.Locale

abstract class LocaleActivity : HostActivity() {

    /**
     * Must be true for dispatchTouchEvent to do anything beyond normal dispatch.
     */
    var clearFocusOnTouch = false
    /**
     * Holds the masked UI_MODE_NIGHT bits captured in onCreate and compared on each configuration
     * change.
     */
    var nightMode = 0
    var mode = 0
    var locale: Locale = Locale.ENGLISH

    val fontScale = 1f
    val densityFixed = true

    final override fun attachBaseContext(newBase: Context) {
        val config = newBase.resources.configuration
        config.fontScale = fontScale
        // Scale the density so the screen width always maps to 360dp
        val width = newBase.resources.displayMetrics.widthPixels
        // Example: a screen 1080 px wide gives 1080 / 360 = 3, times 160 = 480 dpi, so 360dp spans
        // the full width.
        val densityDpi = ((width / 360f) * 160).toInt()
        config.densityDpi = densityDpi
        val context = newBase.createConfigurationContext(config)
        super.attachBaseContext(context)
    }

    final override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        if (clearFocusOnTouch && event.action == MotionEvent.ACTION_DOWN) {
            val focus = currentFocus
            var x = event.rawX
            var y = event.rawY
            val contentView = window.decorView.findViewById<ViewGroup>(android.R.id.content)!!
            val target = findTouchedView(contentView, x.toInt(), y.toInt())
            // True for a Button, a CheckedTextView or any clickable view; when it is true, no
            // keyboard-hide task is posted.
            val shouldDelay = target is Button || target is CheckedTextView || target.isClickable
            // A tap outside the focused EditText that hits nothing clickable posts a delayed action on it
            if (focus is EditText) {
                val focusRect = Rect()
                focus.getGlobalVisibleRect(focusRect)
                x = event.rawX
                y = event.rawY
                if (!focusRect.contains(x.toInt(), y.toInt()) && !shouldDelay) {
                    // The 200 ms delay makes the task run after this touch has been dispatched.
                    focus.postDelayed(HideKeyboardTask(focus), 200L)
                }
            }
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Applies the same fixed font scale and density as attachBaseContext before passing the config
     * on, so runtime configuration changes do not undo them.
     */
    final override fun onConfigurationChanged(newConfig: Configuration) {
        newConfig.fontScale = fontScale
        val width = resources.displayMetrics.widthPixels
        val densityDpi = ((width / 360f) * 160).toInt()
        newConfig.densityDpi = densityDpi
        super.onConfigurationChanged(newConfig)
        // Recreate when the night mode or the locale changed
        val currentNightMode = newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK
        if (currentNightMode != nightMode) {
            recreate()
        }
        // Compared against the locale recorded in onCreate; a difference in either value restarts
        // the activity, which records both again.
        val locale = newConfig.locales.get(0)
        if (this.locale != locale) {
            recreate()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These baselines are read from the configuration already adjusted in attachBaseContext.
        nightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        locale = resources.configuration.locales.get(0)
        window.decorView.rootView?.let { view ->
            ViewCompat.setOnApplyWindowInsetsListener(view, InsetsListener(this))
        }
    }

    override fun onResume() {
        super.onResume()
        val currentMode = resources.configuration.uiMode
        Log.d("ThemeSwitch", "OnResume $nightMode, $currentMode == ${Configuration.UI_MODE_NIGHT_NO} ")
    }

    companion object {

        // Returns the deepest visible child containing the given screen point
        private fun findTouchedView(view: View, x: Int, y: Int): View {
            if (view is ViewGroup) {
                val childCount = view.childCount
                // Children are scanned from last to first, so the one drawn on top wins when
                // siblings overlap; a group with no child under the point returns itself.
                for (i in childCount - 1 downTo 0) {
                    val child = view.getChildAt(i)
                    val rect = Rect()
                    child.getGlobalVisibleRect(rect)
                    if (rect.contains(x, y)) {
                        return findTouchedView(child!!, x, y)
                    }
                }
                return view
            }
            return view
        }
    }
}
