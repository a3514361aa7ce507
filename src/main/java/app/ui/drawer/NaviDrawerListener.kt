package app.ui.drawer

import ai.dorravex.app.ui.home.NaviFragment
import android.view.View
import app.dialog.AppNoticeManager
import com.google.android.material.navigation.NavigationView

/**
 * kind decides how target is cast. A target of the wrong type throws ClassCastException at the
 * first callback.
 */
class NaviDrawerListener(
    val kind: Int, // 0 = NavigationView，其他 = NaviFragment
    val target: Any
) : A0.g_2 {
    override fun a(drawerView: View) {
        when (kind) {
            0 -> {
                val navigationView = target as NavigationView
                // Acts only when the event comes from this NavigationView itself.
                if (drawerView === navigationView) {
                    drawerView.post(A0.a_2(12, navigationView.u))
                }
            }
            else -> {
                val self = target as ai.dorravex.app.ui.home.NaviFragment
                // loaded is set before refreshPopups so the refresh sees the current drawer state.
                self.loaded = true
                AppNoticeManager.refreshPopups()
            }
        }
    }

    override fun b(drawerView: View) {
        when (kind) {
            0 -> {
                val navigationView = target as NavigationView
                if (drawerView === navigationView) {
                    navigationView.u.run {
                        (b as f2.c_2?)?.c(d as View?)
                        // Runs g only while q is set and p is nonzero, then clears p so later
                        // closes skip it.
                        if (navigationView.q && navigationView.p != 0) {
                            navigationView.p = 0
                            navigationView.g(navigationView.width, navigationView.height)
                        }
                    }
                }
            }
            else -> {
                val self = target as ai.dorravex.app.ui.home.NaviFragment
                self.binding!!.content.translationX = 0f
                self.loaded = false
                AppNoticeManager.refreshPopups()
            }
        }
    }

    override fun c(drawerView: View, slideOffset: Float) {
        when (kind) {
            // Content follows the drawer. For example, a 300px drawer at offset 0.5 shifts it
            // 150px.
            0 -> { }
            else -> { (target as ai.dorravex.app.ui.home.NaviFragment).binding!!.content.translationX = drawerView.width * slideOffset  }
        }
    }

    // 空实现，不处理滑动
    private fun ignoreSlide(view: View, offset: Float) {}
}
