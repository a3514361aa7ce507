package app.ui.home

import ai.dorravex.app.ui.home.NaviFragment
import android.view.View
import app.ui.drawer.DrawerInsetsCallback
import s0.p_2
import s0.r0_2

// 监听键盘显示
class NaviInsetsListener(val fragment: NaviFragment) :
    p_2,
    DrawerInsetsCallback {
    /**
     * Moving the bar down by its own height hides it without a relayout. The insets are returned
     * unchanged, so other views still receive them.
     */
    override fun e(
        v: View,
        insets: r0_2
    ): r0_2 {
        // 类型 8：输入法
        val imeInsets = insets.a.f(8)
        if (imeInsets.d > 0) {
            // 键盘弹出，底部导航栏下移（隐藏）
            fragment.binding!!.bottomNav.translationY =
                fragment.binding!!.bottomNav.height.toFloat()
        } else {
            // 键盘隐藏，显示底部导航栏
            fragment.binding!!.bottomNav.translationY = 0f
        }
        return insets
    }
}
