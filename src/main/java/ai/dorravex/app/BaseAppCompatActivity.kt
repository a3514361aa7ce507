/*
 * Base activity that fixes font scale at 1.0 and sets density so the screen is always 360dp wide,
 * both when the context is attached and on every configuration change. onCreate records the
 * night-mode bits and the primary locale, and onConfigurationChanged recreates the activity when
 * either of them differs. When clearFocusOnOutsideTouch is set, dispatchTouchEvent finds the view
 * under each ACTION_DOWN. It then schedules keyboard hiding if the tap falls outside the focused
 * EditText and not on a clickable view. onCreate also installs InsetsListener on the window's root
 * view.
 */
package ai.dorravex.app

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import java.util.Locale

open class BaseAppCompatActivity : AppCompatActivity() {

    /**
     * Holds only the UI_MODE_NIGHT_MASK bits, set in onCreate and compared in
     * onConfigurationChanged.
     */
    var uiMode = Configuration.UI_MODE_NIGHT_UNDEFINED
    var locale: Locale = Locale.ENGLISH
    var reservedCounter = 0
    /**
     * Off by default, so the outside-tap keyboard handling in dispatchTouchEvent does nothing
     * until this is set to true.
     */
    var clearFocusOnOutsideTouch = false
    val fontScale = 1.0f
    val enabled = true

    final override fun attachBaseContext(newBase: Context) {
        val config = newBase.resources.configuration
        config.fontScale = fontScale
        // Scale density so that the screen width is always 360dp
        config.densityDpi = newBase.resources.displayMetrics.run {
            (widthPixels / 360f * 160f).toInt()
        }
        // The adjusted values only apply because the base is swapped for a context built from
        // them. For example, a 1080-pixel-wide screen gives 1080 / 360 * 160 = 480 dpi, and 1080
        // px at 480 dpi is 360dp. The Int conversion drops any fraction.
        super.attachBaseContext(newBase.createConfigurationContext(config))
    }


    // Hides the keyboard when the user taps outside the focused EditText on a non-clickable view
    final override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (clearFocusOnOutsideTouch && ev.action == MotionEvent.ACTION_DOWN) {
            val old = currentFocus
            val x = ev.rawX
            val y = ev.rawY
            val decorView = this.window.decorView.findViewById<ViewGroup>(android.R.id.content)

            // Checks children from last to first, so the one drawn on top wins, and recurses into
            // the first whose visible rect holds the point. If none does, the view itself is
            // returned, so the result is at worst the content root.
            fun findDeepestChildAt(view: View, x: Int, y: Int): View? {
                if (view is ViewGroup) {
                    for (i in view.childCount - 1 downTo 0) {
                        val child = view.getChildAt(i)
                        val rect = Rect()
                        child.getGlobalVisibleRect(rect)
                        if (rect.contains(x, y)) {
                            return findDeepestChildAt(child, x, y)
                        }
                    }
                }
                return view
            }

            val view = findDeepestChildAt(decorView, x.toInt(), y.toInt())
            // Buttons and CheckedTextViews count as clickable even when not flagged clickable, and
            // tapping any such view leaves the keyboard up.
            var isClickableView = view is Button || view is CheckedTextView || view?.isClickable ?: false
            if (old is EditText) {
                val rect = Rect()
                old.getGlobalVisibleRect(rect)
                // The posted task runs 200 ms later, after this touch has already been passed on
                // below.
                if (!rect.contains(ev.rawX.toInt(), ev.rawY.toInt()) && !isClickableView) {
                    old.postDelayed(HideKeyboardTask(old), 200)
                }
            }
        }
        // The event is always passed on, so the tap still reaches its target whether or not hiding
        // was scheduled.
        return super.dispatchTouchEvent(ev)
    }

    final override fun onConfigurationChanged(newConfig: Configuration) {
        // Applied again before super, so the new configuration keeps the fixed font scale and
        // 360dp-wide density instead of the system values.
        newConfig.fontScale = fontScale
        newConfig.densityDpi = resources.displayMetrics.run {
            (widthPixels / 360f * 160f).toInt()
        }
        super.onConfigurationChanged(newConfig)
        // uiMode and locale are not updated here; the recreated activity's onCreate records the
        // new values.
        if (uiMode != (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK)) {
            recreate()
        }
        val localeNew = newConfig.locales[0]
        if (locale != localeNew) {
            recreate()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps only the night bits, so changes to other uiMode bits never count as a theme
        // change.
        uiMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        locale = resources.configuration.locales[0]
        val view = window.decorView.rootView
        if (view != null) ViewCompat.setOnApplyWindowInsetsListener(view, InsetsListener(this))
    }

    override fun onResume() {
        super.onResume()
        val uiModeFromResume = resources.configuration.uiMode
    }

    companion object {
        const val FLAG_NONE = 0
    }
}
