/*
 * Slides the fragment's bottom navigation bar down by its own height while the keyboard has a
 * bottom inset, and back to zero otherwise. Insets are returned unchanged, and binding must be
 * non-null whenever insets arrive.
 */
package app.ui.home

import ai.dorravex.app.ui.home.NaviFragment
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat

// 监听键盘显示
class NaviInsetsListener(val fragment: NaviFragment) :
    OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(
        v: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        // 类型 8：输入法
        val imeInsets = insets.getInsets(WindowInsetsCompat.Type.ime())
        if (imeInsets.bottom > 0) {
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
