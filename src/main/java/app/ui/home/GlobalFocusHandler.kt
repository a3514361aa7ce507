/*
 * Adjusts the home screen layout when focus moves onto or off a view tagged with the value `q`
 * returns for `focus_tag_left_menu`. When that view gains focus, it sets the activity's bottom
 * margin, pins the input layout to the top, and drops the voice and camera buttons below the
 * message input. On that first focus gain it also inflates a tip view and adds it to
 * `tipContainer`. When the tagged view loses focus, the margin goes back to 0 and a
 * `FragmentActionRunnable` with code 2 runs 150 ms later. Any other focus change only resets the
 * margin.
 */
package app.ui.home

import ai.dorravex.app.MainActivity
import ai.dorravex.app.R
import android.view.View
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import android.widget.TextView
import app.util.PromptUtil

/**
 * 全局焦点监听处理器
 */
class GlobalFocusHandler(private val fragment: HomeFragment) : ViewTreeObserver.OnGlobalFocusChangeListener {
    override fun onGlobalFocusChanged(oldFocus: View?, newFocus: View?) {
        val focusTag = fragment.q(R.string.focus_tag_left_menu)

        // A null `newFocus` fails this check, so focus leaving the window is handled by the
        // `oldFocus` branch.
        if (newFocus?.tag == focusTag) {
            // `currentMargin` is written only when the host is a `MainActivity`; other hosts skip
            // the margin.
            if (fragment.k() is MainActivity) {
                (fragment.k() as MainActivity).currentMargin =
                    fragment.p().getDimensionPixelSize(R.dimen.home_keyboard_bottom_margin)
            }

            val language = PromptUtil.PHONE_NUMBER_REGEX
            val lp = fragment.binding!!.inputLayout.layoutParams as RelativeLayout.LayoutParams
            // Both horizontal anchors are cleared so that `ALIGN_PARENT_TOP` and the remaining
            // rules alone place the input layout.
            lp.removeRule(RelativeLayout.END_OF)
            lp.removeRule(RelativeLayout.START_OF)
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            // Assigning `layoutParams` again makes the view request a layout, so the changed rules
            // take effect.
            fragment.binding!!.inputLayout.layoutParams = lp

            val buttonMargin = fragment.p().getDimensionPixelSize(R.dimen.home_keyboard_side_margin)
            val voiceLp = fragment.binding!!.voiceButton.layoutParams as RelativeLayout.LayoutParams
            // `CENTER_VERTICAL` is removed because it would compete with the `BELOW` rule added
            // next.
            voiceLp.removeRule(RelativeLayout.CENTER_VERTICAL)
            voiceLp.addRule(RelativeLayout.BELOW, R.id.message_input)
            voiceLp.bottomMargin = buttonMargin
            fragment.binding!!.voiceButton.layoutParams = voiceLp

            val cameraLp = fragment.binding!!.cameraButton.layoutParams as RelativeLayout.LayoutParams
            cameraLp.removeRule(RelativeLayout.CENTER_VERTICAL)
            cameraLp.addRule(RelativeLayout.BELOW, R.id.message_input)
            cameraLp.bottomMargin = buttonMargin
            fragment.binding!!.cameraButton.layoutParams = cameraLp

            // The tip view is built only once, and its text, colour and icon are not refreshed on
            // later focus gains.
            if (fragment.tipView == null) {
                // The inflater from `G(null)` is cached in `K`, so it is created only on first
                // use.
                val inflater = fragment.K ?: fragment.G(null).also { fragment.K = it }
                // Passing false inflates with `tipContainer`'s layout params without attaching,
                // which is why the view is added explicitly after setup.
                fragment.tipView = (inflater.inflate(R.layout.layout_tip_view, fragment.binding!!.tipContainer, false) as TextView).apply {
                    (layoutParams as RelativeLayout.LayoutParams).apply {
                        addRule(RelativeLayout.BELOW, R.id.message_input)
                        addRule(RelativeLayout.END_OF, R.id.menu_card)
                        bottomMargin = buttonMargin
                    }
                    val name = (fragment.getHomeViewModel().uiState.d() as? PatientUiStateSelected)?.info?.userName
                    // If the state is not `PatientUiStateSelected` or the name is null or empty,
                    // the view shows the hint, grey colour and `img_chat`; otherwise it shows a
                    // name-specific label with theme colour.
                    text = if (name.isNullOrEmpty()) fragment.q(R.string.chat_ask_ai_hint) else "为[$name]咨询"
                    setTextColor(fragment.T().getColor(if (name.isNullOrEmpty()) R.color.color_all_grey_shallow else R.color.color_gpt_theme))
                    // `setCompoundDrawables` does not size the drawable, so bounds are set to its
                    // intrinsic size or nothing would draw.
                    setCompoundDrawables(null, null, fragment.T().getDrawable(if (name.isNullOrEmpty()) R.drawable.img_chat else R.drawable.img_hipacs_poster)?.apply { setBounds(0, 0, intrinsicWidth, intrinsicHeight) }, null)
                    setOnClickListener(ChatActionClickListener(fragment, 12))
                }
                fragment.binding!!.tipContainer.addView(fragment.tipView)
            }
            return
        } else if (oldFocus?.tag == focusTag) {
            if (fragment.k() is MainActivity) {
                (fragment.k() as MainActivity).currentMargin = 0
            }
            val language = PromptUtil.PHONE_NUMBER_REGEX
            // The follow-up action is delayed 150 ms and posted on the root view, so it runs on
            // the UI thread after the focus change settles.
            fragment.binding!!.root.postDelayed(FragmentActionRunnable(fragment, 2), 150L)
        } else {
            if (fragment.k() is MainActivity) {
                (fragment.k() as MainActivity).currentMargin = 0
            }
        }
    }
}
