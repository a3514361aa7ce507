package anim

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import app.ui.home.LoginDialogFragment

/**
 * Ends an animation of a view swap; kind 10: the red-packet dialog's content has collapsed behind the share panel
 * and is taken out of its container.
 */
class AnimatorEndListener(private val kind: Int, private val target: Any) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        val host = target as LoginDialogFragment
        host.container.removeView(host.contentView)
    }
}
