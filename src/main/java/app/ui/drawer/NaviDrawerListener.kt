package app.ui.drawer

import ai.dorravex.app.ui.home.NaviFragment
import android.view.View
import app.dialog.AppNoticeManager
import androidx.drawerlayout.widget.DrawerLayout

/**
 * The drawer of the shell: target is the NaviFragment (kind 1). Kind 0, NavigationView's own
 * internal listener merged in here by the decompiler, was material's and is dropped.
 */
class NaviDrawerListener(
    val kind: Int, // 1 = NaviFragment
    val target: Any
) : DrawerLayout.DrawerListener {
    override fun onDrawerOpened(drawerView: View) {
        when (kind) {
            else -> {
                val self = target as ai.dorravex.app.ui.home.NaviFragment
                // loaded is set before refreshPopups so the refresh sees the current drawer state.
                self.loaded = true
                AppNoticeManager.refreshPopups()
            }
        }
    }

    override fun onDrawerClosed(drawerView: View) {
        when (kind) {
            else -> {
                val self = target as ai.dorravex.app.ui.home.NaviFragment
                self.binding!!.content.translationX = 0f
                self.loaded = false
                AppNoticeManager.refreshPopups()
            }
        }
    }

    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        when (kind) {
            // Content follows the drawer. For example, a 300px drawer at offset 0.5 shifts it
            // 150px.
            0 -> { }
            else -> { (target as ai.dorravex.app.ui.home.NaviFragment).binding!!.content.translationX = drawerView.width * slideOffset  }
        }
    }

    override fun onDrawerStateChanged(newState: Int) {}

    // 空实现，不处理滑动
    private fun ignoreSlide(view: View, offset: Float) {}
}
