/*
 * Reverses the first-panel listener. As the second-step panel's outgoing animation starts, the
 * first-step panel is shown and runs its own animation, and the second-step panel is hidden once
 * the outgoing animation ends.
 */
package ai.dorravex.app.ui.login

import android.view.View
import android.view.animation.Animation
import android.widget.LinearLayout

/**
 * 密码输入 -》 邮箱登录
 */
class SecondPanelAnimationListener(
    val fragment: LoginFragment.EmailLoginFragment,
    val animation: Animation
) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {
        (fragment.binding!!.firstStepLayout as LinearLayout).visibility = View.VISIBLE
        (fragment.binding!!.firstStepLayout as LinearLayout).startAnimation(this@SecondPanelAnimationListener.animation)
    }

    /**
     * GONE removes the panel from layout, so the first-step panel takes its place rather than
     * sitting below an invisible gap.
     */
    override fun onAnimationEnd(animation: Animation?) {
        (fragment.binding!!.secondStepLayout as LinearLayout).visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }
}
