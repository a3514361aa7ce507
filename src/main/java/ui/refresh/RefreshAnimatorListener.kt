/*
 * Handles the end of animations for a SmartRefreshLayout and for a RecyclerView FastScroller,
 * using one listener type whose kind picks the end handling. The two layout kinds act only when
 * the animator is null or has a nonzero duration. Kind 0 moves the layout into direct loading, and
 * kind 1 moves it into refreshing and starts the header animator. The fast-scroller kind shares
 * the cancelled flag between onAnimationCancel and onAnimationEnd: a cancel sets it, and the next
 * end clears it and returns early.
 */
package ui.refresh

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import androidx.recyclerview.widget.FastScroller
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import constant.RefreshState

/**
 * Animator listener whose [kind] selects the behaviour:
 * 0 finishes a direct loading animation, 1 finishes a refresh animation,
 * 2 finishes a fast scroller show/hide animation.
 */
class RefreshAnimatorListener : AnimatorListenerAdapter {
    val kind: Int
    val target: Any
    /**
     * For layout kinds this comes from the constructor and is never changed here; for the fast
     * scroller only a cancel sets it and the following end resets it.
     */
    var cancelled: Boolean

    constructor(layout: SmartRefreshLayout, cancelled: Boolean, kind: Int) : super() {
        this.kind = kind
        this.target = layout
        this.cancelled = cancelled
    }

    constructor(animationView: FastScroller) : super() {
        this.kind = 2
        this.target = animationView
        this.cancelled = false
    }

    override fun onAnimationEnd(animation: Animator?) {
        when (kind) {
            0 -> {
                val layout = target as SmartRefreshLayout
                // A zero duration marks an animation that was cancelled
                if (animation == null || animation.duration != 0L) {
                    layout.setStateDirectLoading(cancelled)
                }
            }
            1 -> {
                val layout = target as SmartRefreshLayout
                if (animation == null || animation.duration != 0L) {
                    layout.mLastOpenTime = System.currentTimeMillis()
                    layout.notifyStateChanged(RefreshState.Refreshing)
                    val listener = layout.mRefreshListener
                    if (listener != null) {
                        // With a listener present, the view model refresh runs only when cancelled
                        // is true.
                        if (cancelled) {
                            listener.fragment.viewModel.refresh()
                        }
                    } else {
                        // Without a refresh listener, the refresh is finished after 3000 with
                        // success true.
                        layout.finishRefresh(3000, true, java.lang.Boolean.FALSE)
                    }
                    layout.mRefreshHeader?.let { header ->
                        val height = layout.mHeaderMaxDragRate
                        // Rates below 10 are multiples of the header height, larger values are pixels
                        val max = if (height < 10.0f) (height * layout.mHeaderHeight) else height
                        // For example, a rate of 2.5 with a header height of 100 gives 250, while
                        // a rate of 300 gives 300.
                        header.onStartAnimator(layout, layout.mHeaderHeight, max.toInt())
                    }
                }
            }
            else -> {
                val state = target as FastScroller
                if (cancelled) {
                    cancelled = false
                    return
                }
                val value = state.mShowHideAnimator.animatedValue as Float
                // An animated value of 0 means the scroller ended hidden, so state 0 is restored;
                // any other value leaves animation state 2 and redraws the list.
                if (value == 0.0f) {
                    state.mAnimationState = 0
                    state.setState(0)
                } else {
                    state.mAnimationState = 2
                    state.mRecyclerView.invalidate()
                }
            }
        }
    }

    override fun onAnimationCancel(animation: Animator?) {
        when (kind) {
            2 -> cancelled = true
            else -> super.onAnimationCancel(animation)
        }
    }
}
