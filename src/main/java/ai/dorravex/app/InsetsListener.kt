package ai.dorravex.app

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.ColorUtils
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.material.color.MaterialColors

/**
 * Edge-to-edge insets of the base activities: the system bars, and the keyboard while it shows,
 * applied as padding of the root view.
 */
class InsetsListener(
    private val activity: AppCompatActivity,
    private val ignoreTopInset: Boolean = false,
    private val subtractNavBar: Boolean = false,
    private val navBarOffset: Int = 0
) : OnApplyWindowInsetsListener {

    // The decor no longer fits system windows, so the insets are applied here as padding. Set once, as the
    // listener is set: set again inside onApplyWindowInsets it would ask for the insets again (Android 11+),
    // and the window would lay out frame after frame.
    init { WindowCompat.setDecorFitsSystemWindows(activity.window, false) }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        val imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
        // The bottom padding starts from the keyboard inset.
        var bottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
        val themeColor = MaterialColors.getColor(activity, R.attr.colorSurfaceContainer, 0)
        val window = activity.window
        val decorView = activity.window.decorView
        // A light status-bar appearance is requested when the surface colour's luminance exceeds 0.5.
        WindowCompat.getInsetsController(window, decorView)
            .isAppearanceLightStatusBars = ColorUtils.calculateLuminance(themeColor) > 0.5
        val left = systemBars.left
        // ignoreTopInset lets content extend under the status bar.
        val top = if (ignoreTopInset) 0 else systemBars.top
        val right = systemBars.right
        // Bottom padding applies only while the keyboard shows. Example: keyboard 900, bars 48,
        // offset 20 gives 832 when subtractNavBar is set.
        if (imeVisible) {
            if (subtractNavBar) {
                bottom = bottom - systemBars.bottom - navBarOffset
            }
        } else {
            bottom = 0
        }
        view.setPadding(left, top, right, bottom)
        return insets
    }
}
