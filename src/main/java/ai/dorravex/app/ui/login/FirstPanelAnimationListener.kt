/*
 * Hands the two-step email login over from the first panel to the second. The incoming panel's
 * animation runs alongside the outgoing one, and the first panel is hidden only once its animation
 * has finished.
 */
package ai.dorravex.app.ui.login

import android.view.View
import android.view.animation.Animation
import android.widget.LinearLayout

class FirstPanelAnimationListener(
    val fragment: LoginFragment.EmailLoginFragment,
    val animation: Animation,
) : Animation.AnimationListener {
    /**
     * Made visible before starting, so the incoming animation (the stored field, not this
     * parameter) is seen while the outgoing one plays.
     */
    override fun onAnimationStart(animation: Animation?) {
        (fragment.binding!!.secondStepLayout as LinearLayout).visibility = View.VISIBLE
        (fragment.binding!!.secondStepLayout as LinearLayout).startAnimation(this@FirstPanelAnimationListener.animation)
    }

    override fun onAnimationEnd(animation: Animation?) {
        (fragment.binding!!.firstStepLayout as LinearLayout).visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }
}
