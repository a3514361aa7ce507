/*
 * Handles a click on a LoginDialogFragment button, with behaviour chosen by a fixed mode. In mode
 * 0 it inflates the share panel into the host's container and animates the host's contentView out
 * and the panel in. It then wires the panel's buttons and asks the host's view model for balance
 * data through callbacks that write back into the panel. Each mode-0 click stores its new panel in
 * host.optionView, so later readers of that field see the most recent panel.
 */
package app.ui.home

import ai.dorravex.app.R

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import anim.AnimatorEndListener
import callback.BalanceCallback
import app.dialog.ClickListener
import app.ui.list.ClickDispatcher

/**
 * Mode 0 opens the share panel. Any other mode closes the dialog.
 */
class ButtonClickListener(
    val host: LoginDialogFragment,
    private val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
            // swap the content view for the share panel with a scale animation
            val inflater = LayoutInflater.from(host.context)
            // attachToRoot is false, so the container only supplies layout params here; the
            // addView below does the actual attaching.
            host.optionView = inflater.inflate(R.layout.dialog_social_share, host.container, false)
            host.optionView?.setVisibility(View.INVISIBLE)
            host.container.addView(host.optionView)
            val shrinkX = ObjectAnimator.ofFloat(host.contentView, "scaleX", 1f, 0f)
            val shrinkY = ObjectAnimator.ofFloat(host.contentView, "scaleY", 1f, 0f)
            // The panel is set to zero scale before it is made visible, so it never shows at full
            // size before the grow animation runs.
            host.optionView?.setScaleX(0f)
            host.optionView?.setScaleY(0f)
            host.optionView?.setVisibility(View.VISIBLE)
            val growX = ObjectAnimator.ofFloat(host.optionView, "scaleX", 0f, 1f)
            val growY = ObjectAnimator.ofFloat(host.optionView, "scaleY", 0f, 1f)
            val animatorSet = AnimatorSet()
            animatorSet.play(shrinkX).with(shrinkY)
            // after(shrinkX) starts the grow pair only once the shrink finishes. setDuration gives
            // each child 300 ms, so the whole swap takes about 600 ms.
            animatorSet.play(growX).with(growY).after(shrinkX)
            animatorSet.setDuration(300L)
            animatorSet.setInterpolator(AccelerateDecelerateInterpolator())
            animatorSet.addListener(AnimatorEndListener(10, host))
            animatorSet.start()
            val shareButton = host.optionView?.findViewById<View>(R.id.share_item_btn_share)
            val cancelButton = host.optionView?.findViewById<View>(R.id.share_item_btn_cancel)
            val balanceText = host.optionView?.findViewById<TextView>(R.id.share_item_balance)
            // share stays disabled until the balance has been loaded
            shareButton?.setEnabled(false)
            shareButton?.setAlpha(0.5f)
            balanceText?.setText("0.00")
            val model = host.viewModel
            // ResultCallback mode 3 falls into its else branch, so any String the view model
            // passes to this second callback is shown as a toast if the host still has a context.
            model.refs(BalanceCallback(host, balanceText, shareButton, 2), ResultCallback(host, 3))
            shareButton?.setOnClickListener(ClickDispatcher(9, shareButton, host))
            // Cancel reuses this listener with mode 2, which falls into the else branch and just
            // closes the dialog.
            cancelButton?.setOnClickListener(ButtonClickListener(host, 2))
            host.optionView?.setOnClickListener(ClickListener(2))
            }
            else -> host.dismiss()
        }
    }
}
