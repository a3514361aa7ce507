/*
 * Copies the status-bar height from the incoming window insets into a StatusBarHeightView and asks
 * that view to lay out again. From API 30 it reads the statusBars inset type; older versions fall
 * back to systemWindowInsetTop.
 */
package app.ui.decor

import ai.dorravex.app.widget.StatusBarHeightView

import android.os.Build
import android.view.View
import android.view.WindowInsets

/**
 * 状态栏 WindowInsets 监听器
 */
class StatusBarInsetsListener(
    private val statusBarView: StatusBarHeightView
) : View.OnApplyWindowInsetsListener {
    
    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        val statusBarHeight = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            insets.getInsets(WindowInsets.Type.statusBars()).top
        } else {
            @Suppress("DEPRECATION")
            insets.systemWindowInsetTop
        }
        
        statusBarView.statusBarHeight = statusBarHeight
        // The layout request makes the view measure itself again with the new height.
        statusBarView.requestLayout()
        
        return insets
    }
}
